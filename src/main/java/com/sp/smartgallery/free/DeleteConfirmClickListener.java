/*
 * Runs when the delete of a private folder is confirmed. It loads the folder's private items,
 * images for position 0 and videos otherwise, and deletes them. Then it reloads the folder list
 * and scrolls back to where the user was. The activity is reached through DeleteConfirmTask and
 * its FolderMenuClickListener.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    final DeleteConfirmTask parent;
    private final int position;
    private final CacheEntry folder;

    DeleteConfirmClickListener(DeleteConfirmTask parent, int position, CacheEntry folder) {
        this.parent = parent;
        this.position = position;
        this.folder = folder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<BaseEntry> items;
        if (position == 0) {
            items = GalleryActivity.loadPrivateImages(parent.parent.activity, folder.bucketId);
        }
        else {
            items = GalleryActivity.loadPrivateVideos(parent.parent.activity, folder.bucketId);
        }
        // The first visible index is read before the delete and reload, because both of those
        // change the list. Afterwards scrollToPosition restores the old spot.
        final int index = parent.parent.activity.getFirstVisibleIndex(position);
        // folder.isPrivate is passed along. In this flow it is true, because
        // FolderMenuClickListener only builds this path for private folders.
        parent.parent.activity.deleteItems(position, items, folder.isPrivate);
        parent.parent.activity.loadFolders(position, parent.parent.activity.folderViewType);
        parent.parent.activity.scrollToPosition(position, index);
    }
}
