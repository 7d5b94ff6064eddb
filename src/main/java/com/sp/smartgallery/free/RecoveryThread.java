/*
 * Runs file recovery off the UI thread. It clears the old log, then recovers images and then
 * videos with one database, counting failures. It then posts a MediaScanTask to the handler for
 * the remaining steps.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import com.sp.smartgallery.free.database.GalleryDatabase;

class RecoveryThread extends Thread
{

	private final Activity activity;
	private final Handler handler;
	private final ProgressDialog dialog;
	private final FileRecovery.CompletionCallback callback;
	// Files that could not be moved, for the result dialog.
	long failed;

	RecoveryThread(RecoveryClickListener listener, Activity activity, Handler handler,
				   ProgressDialog dialog, FileRecovery.CompletionCallback callback)
	{
		this.activity = activity;
		this.handler = handler;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		GalleryDatabase db = new GalleryDatabase(activity);

		FileRecovery.deleteLog();
		// hasError is a shared static flag, reset here so that only errors from this run open the
		// SD card notice.
		FileRecovery.hasError = false;
		failed = FileRecovery.recoverImages(activity, db);

		// Failures from both passes are added into failed, which MediaScanTask and
		// ScanFinishedReceiver read.
		failed += FileRecovery.recoverVideos(activity, db);

		if (FileRecovery.hasError)
		{
			Intent goIntent = new Intent(activity, KitKatSDCardIssueActivity.class);
			goIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Opens the SD card notice in its unlock form while the thread goes on.
			goIntent.putExtra(KitKatSDCardIssueActivity.EXTRA_NOTICE_TYPE, KitKatSDCardIssueActivity.NOTICE_TYPE_UNLOCK);
			activity.startActivity(goIntent);
		}

		// The database is closed before the scan step is posted, since the later steps do not use
		// it.
		db.close();

		handler.post(new MediaScanTask(this, activity, dialog, callback));
	}
	}
