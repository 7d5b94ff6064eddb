package com.sp.smartgallery.free;

import android.app.ProgressDialog;

import com.sp.smartgallery.free.cache.CacheEntry;

/**
 * Last step of a copy: closes the progress dialog and lets the activity finish up for the given
 * position and callback.
 */
class CopyFinishedTask implements Runnable {
    private final ProgressDialog progress;
    private final int position;
    private final CacheEntry callback;
    final CopyFilesThread task;

    CopyFinishedTask(CopyFilesThread taskParam, ProgressDialog progressParam, int positionParam, CacheEntry callbackParam) {
        task = taskParam;
        progress = progressParam;
        position = positionParam;
        callback = callbackParam;
    }

    @Override
    public void run() {
        progress.dismiss();
        task.activity.onCopyFinished(position, callback);
    }
}
