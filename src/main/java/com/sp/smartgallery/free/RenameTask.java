/*
 * Runs after the lock check and opens the rename dialog for the private folder. It passes along
 * the folder's isPrivate flag, bucket id and current name.
 */
package com.sp.smartgallery.free;

import com.sp.smartgallery.free.cache.CacheEntry;

class RenameTask implements Runnable {
    final FolderMenuClickListener parent;
    private final int position;
    private final CacheEntry folder;

    RenameTask(FolderMenuClickListener parent, int position, CacheEntry folder) {
        this.parent = parent;
        this.position = position;
        this.folder = folder;
    }

    @Override
    public void run() {
        parent.activity.showRenameFolderDialog(position, folder.isPrivate, folder.bucketId, folder.name);
    }
}
