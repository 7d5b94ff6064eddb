package com.sp.smartgallery.free;

import android.app.ProgressDialog;

/**
 * Closes the rename progress dialog and refreshes the folders for the given position.
 */
class RenameFinishedTask implements Runnable {
    private final ProgressDialog progress;
    private final int position;
    final RenameFilesThread task;

    RenameFinishedTask(RenameFilesThread taskParam, ProgressDialog progressParam, int positionParam) {
        task = taskParam;
        progress = progressParam;
        position = positionParam;
    }

    @Override
    public void run() {
        progress.dismiss();
        task.listener.activity.onFolderRenamed(position);
    }
}
