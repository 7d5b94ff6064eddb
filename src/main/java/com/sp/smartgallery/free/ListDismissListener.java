/*
 * When the list dialog closes, this frees the preview bitmap of each folder entry it showed. Every
 * element of items must be a CacheEntry.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

class ListDismissListener implements DialogInterface.OnDismissListener {
    final GalleryActivity activity;
    private final List items;

    ListDismissListener(GalleryActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // release the folder preview bitmaps shown in the list
        for (BaseEntry entry : (List<BaseEntry>) items) {
            CacheEntry folder = (CacheEntry) entry;
            // Only the first thumbnail slot is touched. Setting it to null after recycle means a
            // second dismiss skips entries already freed.
            if (folder.thumbnails[0] != null) {
                folder.thumbnails[0].recycle();
                folder.thumbnails[0] = null;
            }
        }
    }
}
