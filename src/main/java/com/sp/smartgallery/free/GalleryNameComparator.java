package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.Comparator;

class GalleryNameComparator implements Comparator<Object> {
	
	final GalleryActivity activity;
	private final boolean isFolderList;
	
	@Override
	public int compare(Object a, Object b) {
		return compareByName((BaseEntry) a, (BaseEntry) b);
	}
	
	GalleryNameComparator(final GalleryActivity activity, final boolean isFolderList) {
		this.activity = activity;
		this.isFolderList = isFolderList;
	}
	
	public int compareByName(final BaseEntry a, final BaseEntry b) {
		// Every branch overwrites this starting value.
		int order = 1;
		
		if (isFolderList) {
			final CacheEntry itemA = (CacheEntry) a;
			final CacheEntry itemB = (CacheEntry) b;
			// Entries with isPrivate false come first; a null name on either side makes the pair
			// equal.
			if (itemA.isPrivate != itemB.isPrivate) {
				order = itemA.isPrivate ? 1 : -1;
			} else if ((itemA.name == null) || (itemB.name == null)) {
				order = 0;
			} else {
				// Among entries with isPrivate false, DCIM folders lead, and inside DCIM "Camera"
				// leads; the rest, two "Camera" folders among them, compare case-insensitively.
				if (!itemA.isPrivate) {
					if (activity.isDcimPath(itemA.absolutePath) && activity.isDcimPath(itemB.absolutePath)) {
						if (itemA.name.equals("Camera") && !itemB.name.equals("Camera")) return -1;
						if (itemB.name.equals("Camera") && !itemA.name.equals("Camera")) return 1;
					} else {
						if (activity.isDcimPath(itemA.absolutePath)) return -1;
						if (activity.isDcimPath(itemB.absolutePath)) return 1;
					}
				}
				order = itemA.name.toLowerCase().compareTo(itemB.name.toLowerCase());
			}
		} else {
			final MediaItem itemA = (MediaItem) a;
			final MediaItem itemB = (MediaItem) b;
			// Case-sensitive here, so "Z" sorts before "a".
			order = itemA.path.compareTo(itemB.path);
		}
		return order;
	}
}
