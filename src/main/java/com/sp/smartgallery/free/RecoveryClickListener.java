/*
 * Starts file recovery when the recovery button is clicked. It locks the screen orientation, shows
 * a progress dialog that cannot be cancelled, and runs a RecoveryThread with the handler and
 * completion callback.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;

class RecoveryClickListener implements DialogInterface.OnClickListener
{

	private final Activity activity;
	private final Handler handler;
	private final FileRecovery.CompletionCallback callback;

	RecoveryClickListener(RecoveryPromptTask recovery, Activity activity, Handler handler, FileRecovery.CompletionCallback callback)
	{
		this.activity = activity;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Locking to the current orientation keeps rotation from recreating the activity while the
		// thread holds it and its dialog.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// This dialog is passed along to the later steps, which show the result.
		ProgressDialog progressDialog = ProgressDialog.show(activity, null,
				activity.getString(R.string.dialog_msg_recovering), true, false);
		new RecoveryThread(this, activity, handler, progressDialog, callback).start();
	}
	}
