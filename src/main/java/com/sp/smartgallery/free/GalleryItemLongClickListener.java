/*
 * Long-press handler for one section's folder grid. It looks up the pressed CacheEntry in the list
 * it was built with and asks the activity to show that folder's menu.
 */
package com.sp.smartgallery.free;

import android.view.View;
import android.widget.AdapterView;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final GalleryActivity activity;
	/**
	 * Passed through unchanged to showFolderMenu, so the menu acts on the matching section.
	 */
	private final int sectionIndex;
	private final List<BaseEntry> items;
	
	GalleryItemLongClickListener(final GalleryActivity activity, final List<BaseEntry> items, final int sectionIndex) {
		this.activity = activity;
		this.items = items;
		this.sectionIndex = sectionIndex;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes items; options open for that entry in this section.
		final CacheEntry entry = (CacheEntry) items.get(position);
		activity.showFolderMenu(sectionIndex, entry);
		// Returning true tells the AdapterView that the long press was handled.
		return true;
	}
}
