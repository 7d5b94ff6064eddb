/*
 * Runs when the delete confirmation is accepted: deletes the chosen files through the owning menu
 * listener's activity, reloads the folder they were in, and scrolls the list back to the row that
 * was first visible before the delete.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final SelectionMenuClickListener owner;
	private final int mode;
	private final List files;
	private final CacheEntry item;
	
	DeleteConfirmListener(SelectionMenuClickListener owner, int mode, List files, CacheEntry item) {
		this.owner = owner;
		this.mode = mode;
		this.files = files;
		this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Captured before the delete and reload so the list can be scrolled back to the same spot
		// once both finish.
		int index = owner.activity.getFirstVisibleIndex(this.mode);
		
		this.owner.activity.deleteItems(this.mode, this.files, this.item.isPrivate);
		this.owner.activity.loadFolderContents(this.mode, this.item.bucketId);
		this.owner.activity.scrollToPosition(this.mode, index);
		
		// With thumbnails in use, the cached bitmaps for this bucket are released after its
		// contents have reloaded.
		if (this.owner.activity.useThumbnails)
			this.owner.activity.bitmapCache.releaseBitmaps(this.item.bucketId, this.mode);
	}
}
