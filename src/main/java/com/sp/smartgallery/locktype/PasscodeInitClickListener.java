/*
 * Opens LockScreen's init dialog when the init button is pressed, giving it a PasscodeInitCallback
 * that holds the open passcode dialog and the unlock callback so that success can close the
 * prompt.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

class PasscodeInitClickListener implements View.OnClickListener {
	private final Activity	activity;
	private final Handler	miscHandler;
	private final AlertDialog	dialog;
	private final LockScreen.UnlockCallback	callback;

	PasscodeInitClickListener(Activity activity, Handler miscHandler, AlertDialog dialog, LockScreen.UnlockCallback callback) {
		this.activity = activity;
		this.miscHandler = miscHandler;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// A fresh callback is built on each click; the passcode dialog stays open underneath while
		// the init dialog runs.
		LockScreen.showLockInitDialog(activity, miscHandler, new PasscodeInitCallback(this, dialog, callback));
	}
}
