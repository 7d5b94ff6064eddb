/*
 * Turns a password prompt that closed without a correct entry into onFallback(false), using the
 * unlocked flag that PasswordDialog sets before a successful dismiss.
 */
package com.sp.smartgallery.locktype;

import android.content.DialogInterface;

class PasswordDismissListener implements DialogInterface.OnDismissListener {
	private final LockScreen.UnlockCallback	callback;

	PasswordDismissListener(LockScreen.UnlockCallback callback){
		this.callback = callback;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(!PasswordDialog.unlocked)
			callback.onFallback(false);
	}
}
