/*
 * Writes the cache size found by CacheSizeThread into the summary of the delete-cache preference,
 * in megabytes with two decimals.
 */
package com.sp.smartgallery.free;

import java.util.List;

class CacheSizeUpdateTask implements Runnable
{

	private final List<Long> sizes;

	CacheSizeUpdateTask(CacheSizeThread parent, List<Long> sizes)
	{
		this.parent = parent;
		this.sizes = sizes;
	}

	@Override
	public void run()
	{
		// Bytes are divided by 1024*1024, so 3,145,728 bytes appears as (3.00MB) after the summary
		// text.
		parent.activity.getPreferenceScreen().findPreference(parent.activity.getString(R.string.pref_key_delete_cache))
				.setSummary(parent.activity.getString(R.string.pref_summary_delete_cache) + "(" +
						String.format("%.2f", sizes.get(0) / (1024f * 1024f)) + "MB)");
	}
	
	final CacheSizeThread parent;
	}
