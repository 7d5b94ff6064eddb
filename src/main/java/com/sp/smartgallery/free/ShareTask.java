/*
 * Runs after the lock check. It loads the private folder's images (position 0) or videos and hands
 * them with the handler to GalleryActivity.prepareShare.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

class ShareTask implements Runnable {
    final FolderMenuClickListener parent;
    private final CacheEntry folder;
    private final int position;

    ShareTask(FolderMenuClickListener parent, CacheEntry folder, int position) {
        this.parent = parent;
        this.folder = folder;
        this.position = position;
    }

    @Override
    public void run() {
        List<BaseEntry> items;
        if (position == 0) {
            items = GalleryActivity.loadPrivateImages(parent.activity, folder.bucketId);
        }
        else {
            items = GalleryActivity.loadPrivateVideos(parent.activity, folder.bucketId);
        }
        GalleryActivity.prepareShare(parent.activity, parent.activity.handler, items, position);
    }
}
