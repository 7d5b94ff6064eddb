/*
 * Frees the first thumbnail bitmap of every entry in the list when the dialog showing them is
 * dismissed. Each bitmap is recycled and its slot cleared, so the entry no longer holds the
 * released bitmap.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.Iterator;
import java.util.List;

class GalleryListDismissListener implements DialogInterface.OnDismissListener {

	final GalleryActivity activity;
	private final List items;
	
	GalleryListDismissListener(GalleryActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Iterator iterator = this.items.iterator();
    	CacheEntry entry;
    	
    	while (iterator.hasNext()) {
    		entry = (CacheEntry)iterator.next();
    		
    		// Only slot 0 is touched; a null slot is skipped, so a second dismiss does nothing.
    		if (entry.thumbnails[0] != null) {
    			entry.thumbnails[0].recycle();
    			entry.thumbnails[0] = null;
    		}
    	}
	}
}
