package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.Comparator;

class GalleryNameComparator implements Comparator<Object> {
	
	final GalleryActivity activity;
	private final boolean ascending;
	
	@Override
	public int compare(Object a, Object b) {
		return compareByName((BaseEntry) a, (BaseEntry) b);
	}
	
	GalleryNameComparator(final GalleryActivity activity, final boolean ascending) {
		this.activity = activity;
		this.ascending = ascending;
	}
	
	public int compareByName(final BaseEntry a, final BaseEntry b) {
		// Every branch overwrites this starting value.
		int order = 1;
		
		if (ascending) {
			final CacheEntry itemA = (CacheEntry) a;
			final CacheEntry itemB = (CacheEntry) b;
			// Entries with ready false come first; a null path on either side makes the pair
			// equal.
			if (itemA.ready != itemB.ready) {
				order = itemA.ready ? 1 : -1;
			} else if ((itemA.path == null) || (itemB.path == null)) {
				order = 0;
			} else {
				// Among entries with ready false, DCIM folders lead, and inside DCIM "Camera"
				// leads; the rest, two "Camera" folders among them, compare case-insensitively.
				if (!itemA.ready) {
					if (activity.isDcimPath(itemA.key) && activity.isDcimPath(itemB.key)) {
						if (itemA.path.equals("Camera") && !itemB.path.equals("Camera")) return -1;
						if (itemB.path.equals("Camera") && !itemA.path.equals("Camera")) return 1;
					} else {
						if (activity.isDcimPath(itemA.key)) return -1;
						if (activity.isDcimPath(itemB.key)) return 1;
					}
				}
				order = itemA.path.toLowerCase().compareTo(itemB.path.toLowerCase());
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
