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
		CacheEntry item = GalleryActivity.getFolderInfo(this.activity, this.position);
		// Scroll position is saved before the reload so the list can return to it.
		int index = this.activity.getFirstVisibleIndex(this.position);
		
		// Null info reloads the folder list. Otherwise the open folder's contents and the menu are
		// reloaded.
		if (item == null)
			GalleryActivity.loadFolders(this.activity, this.position, this.activity.folderViewType);
		else {
			GalleryActivity.loadFolderContents(this.activity, this.position, item.lastAccessTime);
			this.activity.updateMenuVisibility(this.position);
		}
		
		GalleryActivity.scrollToPosition(this.activity, this.position, index);
	}
}
