/*
 * Shows the new-update dialog on the activity: Yes goes to UpdateConfirmListener, and No only
 * closes the dialog. Any exception from building or showing the dialog is swallowed.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;

class UpdateDialogRunnable implements Runnable {
	final UpdateCheckTask task;

	UpdateDialogRunnable(UpdateCheckTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			new AlertDialog.Builder(task.activity)
				.setTitle(R.string.dialog_title_notification)
				.setMessage(R.string.dialog_msg_new_update)
				.setPositiveButton(R.string.dialog_yes, new UpdateConfirmListener(this))
				.setNegativeButton(R.string.dialog_no, null)
				.show();
		} catch(Exception e) { }
	}
}
