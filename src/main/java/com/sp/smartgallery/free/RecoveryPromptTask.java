/*
 * Shows the recovery notice with three buttons: recover goes to RecoveryClickListener, delete goes
 * to RecoveryDeleteClickListener, and close only dismisses. As a Runnable, it can be posted to the
 * handler it also passes on.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

class RecoveryPromptTask implements Runnable
{

	private final Activity activity;
	private final Handler handler;
	private final FileRecovery.CompletionCallback callback;

	RecoveryPromptTask(Activity activity, Handler handler, FileRecovery.CompletionCallback callback)
	{
		this.activity = activity;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(activity.getString(R.string.dialog_title_notification))
				.setMessage(R.string.dialog_msg_recovery_info)
				.setPositiveButton(R.string.dialog_recovery, new RecoveryClickListener(this, activity, handler, callback))
				.setNeutralButton(R.string.dialog_delete, new RecoveryDeleteClickListener(this, activity, handler))
				.setNegativeButton(R.string.dialog_close, null)
				.show();
	}
	}
