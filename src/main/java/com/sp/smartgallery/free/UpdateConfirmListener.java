package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final UpdateDialogRunnable runnable;

	UpdateConfirmListener(UpdateDialogRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Yes opens the app's store page.
		GalleryActivity activity = runnable.task.activity;
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (Exception e) {
			Toast.makeText(activity, R.string.toast_msg_app_no_found, Toast.LENGTH_LONG).show();
		}
	}
}
