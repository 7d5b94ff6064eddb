/*
 * Adds up the byte lengths of the files directly inside GalleryActivity.CACHE_DIR off the UI
 * thread. It then posts the total to the preferences activity's handler as a CacheSizeUpdateTask.
 */
package com.sp.smartgallery.free;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class CacheSizeThread extends Thread
{

	CacheSizeThread(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// A one-element list, and CacheSizeUpdateTask reads index 0.
		List<Long> sizes = new ArrayList<Long>();

		long totalSize = 0;

		File cacheDir = new File(GalleryActivity.CACHE_DIR);
		// A missing cache folder still posts a total of 0.
		if (cacheDir.exists() && cacheDir.isDirectory())
		{
			File[] files = cacheDir.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				totalSize += files[i].length();
			}
		}

		sizes.add(totalSize);

		activity.handler.post(new CacheSizeUpdateTask(this, sizes));
	}
	
	final PreferencesActivity activity;
	}
