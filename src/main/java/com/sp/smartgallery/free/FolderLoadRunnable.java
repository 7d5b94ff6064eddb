/*
 * Reloads one gallery position. When no folder is open there, it reloads the folder list in the
 * activity's current view type. Otherwise it reloads the open folder's contents and refreshes the
 * menu, and when thumbnails are on it releases cached bitmaps for that bucket.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.CacheEntry;

class FolderLoadRunnable implements Runnable {
    final GalleryActivity activity;
    private final int position;

    FolderLoadRunnable(GalleryActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        CacheEntry folderInfo = activity.getFolderInfo(position);
        // Read before either load runs, then handed to scrollToPosition after the reload.
        int index = activity.getFirstVisibleIndex(position);

        if (folderInfo == null) {
            activity.loadFolders(position, activity.folderViewType);
        } else {
            activity
                    .loadFolderContents(position, folderInfo.bucketId);
            activity.updateMenuVisibility(position);
            if (activity.useThumbnails) {
                activity.bitmapCache.releaseBitmaps(
                                folderInfo.bucketId, position);
            }
        }

        activity.scrollToPosition(position, index);
    }
}
