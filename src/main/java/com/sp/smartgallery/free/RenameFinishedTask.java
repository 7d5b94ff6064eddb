/*
 * On the UI thread this closes the rename progress dialog and then calls onFolderRenamed for the
 * media type that was renamed.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;

class RenameFinishedTask implements Runnable {
    private final ProgressDialog progress;
    private final int position;
    final RenameFilesThread task;

    RenameFinishedTask(RenameFilesThread task, ProgressDialog progress, int position) {
        this.task = task;
        this.progress = progress;
        this.position = position;
    }

    @Override
    public void run() {
        progress.dismiss();
        task.listener.activity.onFolderRenamed(position);
    }
}
