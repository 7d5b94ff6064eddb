/*
 * Publishes one private image. It reads the image's private media info by path, wraps it in a
 * one-item list and passes it to GalleryActivity.unlockItems, with PublishCompleteRunnable as the
 * step to run afterwards. If no info is found, it does nothing and shows no message.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.ArrayList;
import java.util.List;

class PublishRunnable implements Runnable {
	private final String tmpPath;
	/**
	 * Package-visible so PublishCompleteRunnable can reach the viewer through listener.viewer.
	 */
	final PublishClickListener listener;
	PublishRunnable(PublishClickListener listener, String tmpPath) {
		this.listener = listener;
		this.tmpPath = tmpPath;
	}

	@Override
	public void run() {
		MediaItem item = MediaUtils.getPrivateImageInfo(listener.viewer, tmpPath);
		if(item != null) {
			List<BaseEntry> items = new ArrayList();
			items.add(item);
			Runnable complete = new PublishCompleteRunnable(this);
			GalleryActivity.unlockItems(listener.viewer, listener.viewer.handler, 0, items, complete);
		}
	}
}
