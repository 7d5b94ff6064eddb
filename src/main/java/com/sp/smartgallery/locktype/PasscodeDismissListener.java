/*
 * Reports a passcode prompt that closed without a correct entry as onFallback(false), reading the
 * unlocked flag that PasscodeDialog sets before a successful dismiss.
 */
package com.sp.smartgallery.locktype;

import android.content.DialogInterface;

class PasscodeDismissListener implements DialogInterface.OnDismissListener {
	private final LockScreen.UnlockCallback	callback;

	PasscodeDismissListener(LockScreen.UnlockCallback callback){
		this.callback = callback;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(!PasscodeDialog.unlocked)
			callback.onFallback(false);
	}
}
