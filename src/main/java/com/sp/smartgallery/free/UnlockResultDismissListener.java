/*
 * Sets the activity back to unspecified orientation whenever the result dialog is dismissed,
 * whether by a button, the back key or code, so a locked orientation never outlasts the dialog.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

/**
 * Releases the screen orientation when the result dialog closes, as the success path does
 * directly.
 */
class UnlockResultDismissListener implements DialogInterface.OnDismissListener {

	final UnlockResultRunnable owner;
	private final Activity activity;
	
	UnlockResultDismissListener(UnlockResultRunnable owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
