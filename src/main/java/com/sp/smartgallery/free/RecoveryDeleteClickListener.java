/*
 * Opens a confirmation dialog on top of the recovery prompt. Its OK button passes the same
 * activity and handler to DeleteOrphansClickListener, which handles the delete, so nothing is
 * removed by this first tap.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Neutral Delete button of the recovery prompt. Deletion happens only after this second dialog is
 * confirmed; Cancel does nothing.
 */
class RecoveryDeleteClickListener implements DialogInterface.OnClickListener
{

	private final Activity activity;
	private final Handler handler;

	RecoveryDeleteClickListener(RecoveryPromptTask recovery, Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(activity.getString(R.string.dialog_title_notification))
				.setMessage(R.string.dialog_msg_media_delete)
				.setPositiveButton(R.string.dialog_ok, new DeleteOrphansClickListener(this, activity, handler))
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
	}
	}
