/*
 * Sorts gallery entries in descending order. Folder lists sort by name, with private folders after
 * public ones; media lists sort by path. isFolderList, fixed at construction, picks which rule
 * applies.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.Comparator;

class GalleryNameDescendingComparator implements Comparator {
    final GalleryActivity activity;
    private final boolean isFolderList;

    @Override
    public int compare(Object object1, Object object2) {
        // The raw Comparator casts every element to BaseEntry, so a list holding other types fails
        // here with ClassCastException.
        return compareItems((BaseEntry) object1, (BaseEntry) object2);
    }

    GalleryNameDescendingComparator(GalleryActivity activity, boolean isFolderList) {
        this.activity = activity;
        this.isFolderList = isFolderList;
    }

    /**
     * When isFolderList is true, both entries must be CacheEntry. Otherwise they must be MediaItem.
     * Any other type throws ClassCastException.
     */
    public int compareItems(BaseEntry object1, BaseEntry object2) {
        int result = 0;
        if (isFolderList) {
            CacheEntry folder1 = (CacheEntry) object1;
            CacheEntry folder2 = (CacheEntry) object2;
            // An entry with isPrivate set sorts after one without it.
            if (folder1.isPrivate != folder2.isPrivate) {
                result = folder1.isPrivate ? 1 : -1;
            } else if (folder1.name != null && folder2.name != null) {
                // Names are compared ignoring case, in reverse order. A null name on either side
                // leaves the two equal.
                result = -1 * folder1.name.toLowerCase().compareTo(folder2.name.toLowerCase());
            }
        } else {
            MediaItem item1 = (MediaItem) object1;
            MediaItem item2 = (MediaItem) object2;
            // Case-sensitive path order, reversed. Both paths must be non-null here.
            result = -1 * item1.path.compareTo(item2.path);
        }
        return result;
    }
}
