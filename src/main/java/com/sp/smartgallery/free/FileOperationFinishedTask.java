package com.sp.smartgallery.free;

import android.app.ProgressDialog;

import com.sp.smartgallery.free.cache.CacheEntry;

/**
 * Posted by FileOperationThread once its work ends. It closes the progress dialog and reports the
 * finished operation for the given media type and folder.
 */
class FileOperationFinishedTask implements Runnable {
    private final boolean toPrivate;
    private final ProgressDialog dialog;
    private final int mediaType;
    private final CacheEntry folderInfo;
    final FileOperationThread task;

    FileOperationFinishedTask(FileOperationThread task, boolean toPrivate, ProgressDialog dialog,
            int mediaType, CacheEntry folderInfo) {
        this.task = task;
        this.toPrivate = toPrivate;
        this.dialog = dialog;
        this.mediaType = mediaType;
        this.folderInfo = folderInfo;
    }

    @Override
    public void run() {
        if (!toPrivate) {
            dialog.dismiss();
            task.activity.onMoveFinished(mediaType, folderInfo);
        }
        else {
            dialog.dismiss();
            task.activity.onMoveFinished(mediaType, folderInfo);
        }
    }
}
