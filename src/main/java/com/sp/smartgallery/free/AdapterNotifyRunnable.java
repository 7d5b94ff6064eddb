/*
 * Posted to a handler by ThumbnailLoaderThread after each folder entry, so the adapter refresh
 * runs on the handler's thread rather than on the loader thread.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.adapter.BaseFolderAdapter;

class AdapterNotifyRunnable implements Runnable {
	final ThumbnailLoaderThread loader;
	private final BaseFolderAdapter adapter;

	AdapterNotifyRunnable(ThumbnailLoaderThread loader, BaseFolderAdapter adapter) {
		this.loader = loader;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
