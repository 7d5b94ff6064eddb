package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

/**
 * Runs after unlocking. It loads the private folder's items and opens the move dialog, passing
 * folder.isPrivate along with them.
 */
class MoveTask implements Runnable {
    final FolderMenuClickListener parent;
    private final int position;
    private final CacheEntry folder;

    MoveTask(FolderMenuClickListener parent, int position, CacheEntry folder) {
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
        parent.activity.showMoveDialog(position, items, folder.isPrivate);
    }
}
