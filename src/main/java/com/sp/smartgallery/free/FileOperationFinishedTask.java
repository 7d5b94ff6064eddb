package com.sp.smartgallery.free;

import android.app.ProgressDialog;

import com.sp.smartgallery.free.cache.CacheEntry;

/**
 * Posted by FileOperationThread once its work ends. It closes the progress dialog and reports the
 * finished operation for the given position and callback.
 */
class FileOperationFinishedTask implements Runnable {
    private final boolean toPrivate;
    private final ProgressDialog dialog;
    private final int position;
    private final CacheEntry callback;
    final FileOperationThread task;

    FileOperationFinishedTask(FileOperationThread taskParam, boolean toPrivateParam, ProgressDialog dialogParam,
            int positionParam, CacheEntry callbackParam) {
        task = taskParam;
        toPrivate = toPrivateParam;
        dialog = dialogParam;
        position = positionParam;
        callback = callbackParam;
    }

    @Override
    public void run() {
        if (!toPrivate) {
            dialog.dismiss();
            task.activity.onMoveFinished(position, callback);
        }
        else {
            dialog.dismiss();
            task.activity.onMoveFinished(position, callback);
        }
    }
}
