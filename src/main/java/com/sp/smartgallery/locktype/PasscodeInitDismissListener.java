/*
 * Dismiss listener installed by PasscodeInitCallback after a successful init; it always reports
 * onFallback(true) and does not check the unlocked flag.
 */
package com.sp.smartgallery.locktype;

import android.content.DialogInterface;

class PasscodeInitDismissListener implements DialogInterface.OnDismissListener {
	final PasscodeInitCallback parent;
	private final LockScreen.UnlockCallback callback;

	PasscodeInitDismissListener(PasscodeInitCallback parent, LockScreen.UnlockCallback callback) {
		this.parent = parent;
		this.callback = callback;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		callback.onFallback(true);
	}
}
