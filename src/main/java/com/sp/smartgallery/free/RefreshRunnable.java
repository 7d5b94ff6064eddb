/*
 * Refreshes the gallery view at the given position while keeping its scroll place. With no folder
 * info it reloads the folder list in the current view type; otherwise it reloads that folder's
 * contents and menu visibility. The first visible index is read first and restored last.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.CacheEntry;

class RefreshRunnable implements Runnable {

	final GalleryActivity activity;
	private final int position;
	
	RefreshRunnable(GalleryActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		CacheEntry item = this.activity.getFolderInfo(this.position);
		int index = this.activity.getFirstVisibleIndex(this.position);
		
		if (item == null)
			this.activity.loadFolders(this.position, this.activity.folderViewType);
		else {
			this.activity.loadFolderContents(this.position, item.bucketId);
			this.activity.updateMenuVisibility(this.position);
		}
		
		this.activity.scrollToPosition(this.position, index);
	}
}
