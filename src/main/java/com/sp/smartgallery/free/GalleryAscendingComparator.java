/*
 * Sorts gallery entries smallest-first. In folder mode it compares CacheEntry items by privacy,
 * then by order; otherwise it compares MediaItem items by size. compare casts both arguments to
 * BaseEntry and delegates to compareOrder, where the isFolderList flag decides which subtype the
 * entries must be.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.Comparator;

class GalleryAscendingComparator implements Comparator<Object> {
	
	final GalleryActivity activity;
	/**
	 * Fixed at construction; a list whose entries don't match this flag fails with a
	 * ClassCastException.
	 */
	private final boolean isFolderList;
	
	@Override
	public int compare(final Object a, final Object b) {
		return compareOrder((BaseEntry) a, (BaseEntry) b);
	}
	
	GalleryAscendingComparator(final GalleryActivity activity, final boolean isFolderList) {
		this.activity = activity;
		this.isFolderList = isFolderList;
	}
	
	public int compareOrder(final BaseEntry a, final BaseEntry b) {
		int result = 0;
		
		if (isFolderList) {
			final CacheEntry itemA = (CacheEntry) a;
			final CacheEntry itemB = (CacheEntry) b;
			// Entries with isPrivate false sort first; ties go by order, smallest first, so 10
			// precedes 200.
			if (itemA.isPrivate != itemB.isPrivate) {
				result = itemA.isPrivate ? 1 : -1;
			} else {
				if (itemA.order == itemB.order) result = 0;
				else if (itemA.order > itemB.order) result = 1;
				else result = -1;
			}
		} else {
			final MediaItem itemA = (MediaItem) a;
			final MediaItem itemB = (MediaItem) b;
			// Equal sizes leave result at 0; sizes 100 and 500 give -1, so the smaller one comes
			// first.
			if (itemA.size != itemB.size)
				result = itemA.size < itemB.size ? -1 : 1;
		}
		return result;
	}
}
