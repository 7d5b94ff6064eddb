/*
 * Runs after the lock check. It loads the private images (position 0) or videos of the folder and
 * passes them to GalleryActivity.unlockItems, together with the handler and the runnable from
 * createUnlockRunnable for the same media type.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

class PublishTask implements Runnable {
    final FolderMenuClickListener parent;
    private final int position;
    private final CacheEntry folder;

    PublishTask(FolderMenuClickListener parent, int position, CacheEntry folder) {
        this.parent = parent;
        this.position = position;
        this.folder = folder;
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
        // unlockItems gets the handler so its own work can post back to the UI thread.
        GalleryActivity.unlockItems(parent.activity, parent.activity.handler,
                position, items, parent.activity.createUnlockRunnable(position));
    }
}
