/*
 * Deferred work that opens a private folder. It records the entry as the current image folder for
 * section 0, or the video folder otherwise, then loads that folder's contents by its bucketId.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.CacheEntry;

class GalleryUnlockRunnable implements Runnable {
	
	final GalleryItemClickListener parent;
	
	private final int sectionIndex;
	private final CacheEntry item;
	
	GalleryUnlockRunnable(final GalleryItemClickListener parent, final int sectionIndex, final CacheEntry item) {
		this.parent = parent;
		this.sectionIndex = sectionIndex;
		this.item = item;
	}

	@Override
	public void run() {
		if (sectionIndex == 0)
			parent.activity.imageFolder = item;
		else
			parent.activity.videoFolder = item;
		parent.activity.loadFolderContents(sectionIndex, item.bucketId);
	}
}
