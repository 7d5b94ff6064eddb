/*
 * Shows the delete confirmation for a private folder once the lock screen has been passed, or at
 * once if it was already unlocked. OK hands the same folder and position to
 * DeleteConfirmClickListener, and Cancel simply closes the dialog.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;

import com.sp.smartgallery.free.cache.CacheEntry;

class DeleteConfirmTask implements Runnable {
    final FolderMenuClickListener parent;
    private final CacheEntry folder;
    private final int position;

    DeleteConfirmTask(FolderMenuClickListener parent, CacheEntry folder, int position) {
        this.parent = parent;
        this.folder = folder;
        this.position = position;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(parent.activity)
        .setTitle(folder.name)
        .setMessage(R.string.dialog_msg_folder_delete)
        .setPositiveButton(R.string.dialog_ok, new DeleteConfirmClickListener(this, position, folder))
        .setNegativeButton(R.string.dialog_cancel, null)
        .show();
    }
}
