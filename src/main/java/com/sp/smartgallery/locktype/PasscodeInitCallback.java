/*
 * Runs when the lock-init dialog reports success: it swaps the passcode dialog's dismiss listener
 * and closes the dialog, so the close is reported as onFallback(true).
 */
package com.sp.smartgallery.locktype;

import android.app.AlertDialog;

class PasscodeInitCallback extends LockScreen.SuccessCallback {
	final PasscodeInitClickListener parent;
	private final AlertDialog dialog;
	private final LockScreen.UnlockCallback callback;

	PasscodeInitCallback(PasscodeInitClickListener parent, AlertDialog dialog, LockScreen.UnlockCallback callback) {
		this.parent = parent;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onSuccess() {
		// The listener must be replaced before dismiss(); otherwise PasscodeDismissListener would
		// run and report onFallback(false) instead.
		dialog.setOnDismissListener(new PasscodeInitDismissListener(this, callback));
		dialog.dismiss();
	}
}
