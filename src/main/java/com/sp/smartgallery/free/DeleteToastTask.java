/*
 * Shows a long toast with the lost-media delete message on the given activity. It is a Runnable so
 * a handler can run it.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.widget.Toast;

class DeleteToastTask implements Runnable
{

	private final Activity activity;

	DeleteToastTask(DeleteOrphansClickListener parent, Activity activity)
	{
		this.parent = parent;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Toast.makeText(activity, R.string.dialog_msg_lost_media_delete, Toast.LENGTH_LONG).show();
	}
	
	final DeleteOrphansClickListener parent;
}
