/*
 * Takes the tab position and the folder from FolderMenuClickListener. On OK it runs a fixed
 * sequence through GalleryActivity: load the folder's items, save the scroll index, delete, reload
 * the folder list, then scroll.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

/**
 * Confirmed delete of a regular folder: removes its items, reloads the folder list and restores
 * the scroll position. This listener is only created while folder.isPrivate is false.
 */
class DeleteFolderConfirmListener implements DialogInterface.OnClickListener {
    final FolderMenuClickListener parent;
    private final int position;
    private final CacheEntry folder;

    DeleteFolderConfirmListener(FolderMenuClickListener parent, int position, CacheEntry folder) {
        this.parent = parent;
        this.position = position;
        this.folder = folder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        List<BaseEntry> items;
        // position picks the media kind: 0 loads the folder's images, any other value its videos.
        // The same position is passed to the other calls as the tab.
        if (position == 0) {
            items = GalleryActivity.loadImagesInFolder(parent.activity, folder.bucketId);
        }
        else {
            items = GalleryActivity.loadVideosInFolder(parent.activity, folder.bucketId);
        }
        // Read before deleting and reloading, so the list can be scrolled back to where it was.
        final int index = parent.activity.getFirstVisibleIndex(position);
        // The items were loaded just before this call, so the delete covers what the folder holds
        // at the moment OK is pressed.
        parent.activity.deleteItems(position, items, folder.isPrivate);
        parent.activity.loadFolders(position, parent.activity.folderViewType);
        // The index saved before deleting is reused. If 12 was the first visible row, the list
        // scrolls back to row 12 of the reloaded folders.
        parent.activity.scrollToPosition(position, index);
    }
}
