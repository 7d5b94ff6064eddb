/*
 * Empties the cache folder off the main thread, then posts CacheClearedTask with the progress
 * dialog to the gallery's handler.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;

import java.io.File;

class ClearCacheThread extends Thread
{

	private final ProgressDialog dialog;

	ClearCacheThread(ClearCacheClickListener listener, ProgressDialog dialog)
	{
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		// Deletes the top-level files that CacheSizeThread counts.
		File[] files = new File(GalleryActivity.CACHE_DIR).listFiles();
		// listFiles gives null when the folder is missing or unreadable; then only the completion
		// task is posted.
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				// File.delete removes only files and empty folders, and a false result is ignored.
				files[i].delete();
			}
		}

		listener.activity.handler.post(new CacheClearedTask(this, dialog));
	}

	final ClearCacheClickListener listener;
	}
