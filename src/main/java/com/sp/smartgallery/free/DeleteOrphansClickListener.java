/*
 * Dialog button handler. It runs FileRecovery.deleteOrphans for the activity directly inside
 * onClick, so the deletion runs on the thread that delivers the click. It then posts
 * DeleteToastTask through the handler.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

class DeleteOrphansClickListener implements DialogInterface.OnClickListener
{

	private final Activity activity;
	private final Handler handler;

	DeleteOrphansClickListener(RecoveryDeleteClickListener parent, Activity activity, Handler handler)
	{
		this.parent = parent;
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		FileRecovery.deleteOrphans(activity);
		// The toast is posted only after deleteOrphans returns, so it always follows the deletion.
		handler.post(new DeleteToastTask(this, activity));
	}
	
	final RecoveryDeleteClickListener parent;
	}
