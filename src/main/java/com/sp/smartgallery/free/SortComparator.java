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
            // An entry with isPrivate set sorts after one without it.
            if (p1.isPrivate != p2.isPrivate) {
                result = p1.isPrivate ? 1 : -1;
            } else if (p1.name != null && p2.name != null) {
                // Paths are compared ignoring case, in reverse order. A null path on either side
                // leaves the two equal.
                result = -1 * p1.name.toLowerCase().compareTo(p2.name.toLowerCase());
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
