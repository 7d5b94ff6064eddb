/*
 * Closes the progress dialog shown while a ClearCacheThread ran, then calls startBackgroundThread
 * on the activity reached through that thread's listener.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;

class CacheClearedTask implements Runnable
{

	private final ProgressDialog dialog;

	CacheClearedTask(ClearCacheThread parent, ProgressDialog dialog)
	{
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		dialog.dismiss();
		parent.listener.activity.startBackgroundThread();
	}
	
	final ClearCacheThread parent;		
}
