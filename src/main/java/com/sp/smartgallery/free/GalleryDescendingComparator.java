/*
 * Sorts gallery entries largest-first. In folder mode, CacheEntry items with isPrivate false still
 * lead, then go by descending order value; otherwise MediaItem items go by descending size.
 * compare casts to BaseEntry and delegates to compareOrderReversed.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.Comparator;

class GalleryDescendingComparator implements Comparator<Object> {
	
	final GalleryActivity activity;
	/**
	 * Fixed at construction; a list whose entries don't match this flag fails with a
	 * ClassCastException.
	 */
	private final boolean isFolderList;
	
	@Override
	public int compare(final Object a, final Object b) {
		return compareOrderReversed((BaseEntry) a, (BaseEntry) b);
	}
	
	GalleryDescendingComparator(final GalleryActivity activity, final boolean isFolderList) {
		this.activity = activity;
		this.isFolderList = isFolderList;
	}
	
	public int compareOrderReversed(final BaseEntry a, final BaseEntry b) {
		int result = 0;
		
		if (isFolderList) {
			final CacheEntry itemA = (CacheEntry) a;
			final CacheEntry itemB = (CacheEntry) b;
			// isPrivate false still sorts first; only the order flips, so 200 precedes 10.
			if (itemA.isPrivate != itemB.isPrivate) {
				result = itemA.isPrivate ? 1 : -1;
			} else {
				if (itemA.order == itemB.order) result = 0;
				else if (itemA.order > itemB.order) result = -1;
				else result = 1;
			}
		} else {
			final MediaItem itemA = (MediaItem) a;
			final MediaItem itemB = (MediaItem) b;
			// Equal sizes leave result at 0; sizes 500 and 100 give -1, so the larger one comes
			// first, the mirror of the ascending comparator.
			if (itemA.size != itemB.size)
				result = itemA.size > itemB.size ? -1 : 1;
		}
		return result;
	}
}
