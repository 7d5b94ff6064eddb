/*
 * Fetches an auth token for the account name off the main thread, then backs up the activity's
 * folders with it.
 */
package com.sp.smartgallery.free;

import android.util.Log;

class BackupAllThread extends Thread
{

	BackupAllThread(CloudBackupActivity activity, String name)
	{
		this.activity = activity;
		this.name = name;
	}

	@Override
	public void run()
	{
		// Backup starts only when fetchAuthToken returned non-null. A null result ends the thread
		// without notice.
		activity.authToken = activity.fetchAuthToken(name);
		// The shared field is assigned before the check, so a null result also replaces any
		// earlier token.
		if (activity.authToken != null)
		{
			Log.i("test", "token received");
			activity.backupFolders(activity.folders);
		}
	}
	
	final CloudBackupActivity activity;
	
	private final String name;
	}
