/*
 * After recovery, asks the media scanner to index the recovered files and then shows the recovery
 * result. On KitKat and later it broadcasts a scan request for each file in every storage's
 * Recovery folder and shows the result at once. Earlier versions broadcast a media-mounted event
 * for external storage and wait for ScanFinishedReceiver. A SecurityException from either path
 * still leads to the result.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

class MediaScanTask implements Runnable
{

	/**
	 * Package-visible so ScanFinishedReceiver can read the failure count.
	 */
	final RecoveryThread thread;
	private final Activity activity;
	private final ProgressDialog dialog;
	private final FileRecovery.CompletionCallback callback;

	MediaScanTask(RecoveryThread thread, Activity activity, ProgressDialog dialog, FileRecovery.CompletionCallback callback)
	{
		this.thread = thread;
		this.activity = activity;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				String[] paths = StorageUtils.getStorageDirs(activity);
				for (int i = 0; i < paths.length; i++)
				{
					File dir = new File(paths[i] + "/Recovery");
					if (dir.isDirectory())
					{
						File[] files = dir.listFiles((FileFilter) null);
						// listFiles can return null, and the loop condition stops at once in that
						// case.
						for (int j = 0; files != null && j < files.length; j++)
						{
							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.parse("file://" + files[j].getAbsolutePath()));
							activity.sendBroadcast(intent);
						}
					}
				}
				// The last argument is true when RecoveryThread counted any file it could not
				// move.
				FileRecovery.showRecoveryResult(activity, dialog, callback, thread.failed > 0);
			}
			else
			{
				// Before KitKat, a media-mounted broadcast for the whole external storage triggers
				// a full rescan.
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + Environment.getExternalStorageDirectory())));
				IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
				filter.addDataScheme("file");
				// The receiver unregisters itself on the scan-finished broadcast and then shows
				// the result.
				activity.registerReceiver(new ScanFinishedReceiver(this, activity, dialog, callback), filter);
			}
		}
		catch (SecurityException e)
		{
			FileRecovery.showRecoveryResult(activity, dialog, callback, thread.failed > 0);
		}
	}
	}
