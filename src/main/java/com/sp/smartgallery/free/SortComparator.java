package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.Comparator;

class SortComparator implements Comparator {
    final GalleryActivity activity;
    private final boolean ascending;

    @Override
    public int compare(Object object1, Object object2) {
        return compareItems((BaseEntry) object1, (BaseEntry) object2);
    }

    SortComparator(GalleryActivity activity, boolean ascending) {
        this.activity = activity;
        this.ascending = ascending;
    }

    /**
     * When ascending is true, both entries must be CacheEntry. Otherwise they must be MediaItem.
     * Any other type throws ClassCastException.
     */
    public int compareItems(BaseEntry object1, BaseEntry object2) {
        int result = 0;
        if (ascending) {
            CacheEntry p1 = (CacheEntry) object1;
            CacheEntry p2 = (CacheEntry) object2;
            // An entry with ready set sorts after one without it.
            if (p1.ready != p2.ready) {
                result = p1.ready ? 1 : -1;
            } else if (p1.path != null && p2.path != null) {
                // Paths are compared ignoring case, in reverse order. A null path on either side
                // leaves the two equal.
                result = -1 * p1.path.toLowerCase().compareTo(p2.path.toLowerCase());
            }
        } else {
            MediaItem p1 = (MediaItem) object1;
            MediaItem p2 = (MediaItem) object2;
            // Case-sensitive path order, reversed. Both paths must be non-null here.
            result = -1 * p1.path.compareTo(p2.path);
        }
        return result;
    }
}
