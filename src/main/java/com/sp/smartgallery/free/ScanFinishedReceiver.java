/*
 * Waits for the scanner-finished broadcast that MediaScanTask registered it for. It then
 * unregisters itself and shows the recovery result using the recovery thread's failure count.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanFinishedReceiver extends BroadcastReceiver
{

	private final MediaScanTask task;
	private final Activity activity;
	private final ProgressDialog dialog;
	private final FileRecovery.CompletionCallback callback;

	ScanFinishedReceiver(MediaScanTask task, Activity activity, ProgressDialog dialog, FileRecovery.CompletionCallback callback)
	{
		this.task = task;
		this.activity = activity;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Unregistering first keeps the result from showing more than once. Any exception is
			// ignored, so the result still shows.
			context.unregisterReceiver(this);
		}
		catch (Exception e)
		{
		}
		FileRecovery.showRecoveryResult(activity, dialog, callback, task.thread.failed > 0);
	}
	}
