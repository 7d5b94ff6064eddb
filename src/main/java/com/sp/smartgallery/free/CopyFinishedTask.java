package com.sp.smartgallery.free;

import android.app.ProgressDialog;

import com.sp.smartgallery.free.cache.CacheEntry;

/**
 * Last step of a copy: closes the progress dialog and lets the activity finish up for the given
 * media type and folder.
 */
class CopyFinishedTask implements Runnable {
    private final ProgressDialog progress;
    private final int mediaType;
    private final CacheEntry folderInfo;
    final CopyFilesThread task;

    CopyFinishedTask(CopyFilesThread task, ProgressDialog progress, int mediaType, CacheEntry folderInfo) {
        this.task = task;
        this.progress = progress;
        this.mediaType = mediaType;
        this.folderInfo = folderInfo;
    }

    @Override
    public void run() {
        progress.dismiss();
        task.activity.onCopyFinished(mediaType, folderInfo);
    }
}
