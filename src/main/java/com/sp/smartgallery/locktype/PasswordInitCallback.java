/*
 * Runs when the lock-init dialog reports success: it replaces the password dialog's dismiss
 * listener with one that reports onFallback(true), then closes the dialog.
 */
package com.sp.smartgallery.locktype;

import android.app.AlertDialog;

class PasswordInitCallback extends LockScreen.SuccessCallback {
	final PasswordInitClickListener parent;
	private final AlertDialog dialog;
	private final LockScreen.UnlockCallback callback;

	PasswordInitCallback(PasswordInitClickListener parent, AlertDialog dialog, LockScreen.UnlockCallback callback) {
		this.parent = parent;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onSuccess() {
		// The replacement has to happen before dismiss(); otherwise PasswordDismissListener would
		// still run and report onFallback(false).
		dialog.setOnDismissListener(new PasswordInitDismissListener(this, callback));
		dialog.dismiss();
	}
}
