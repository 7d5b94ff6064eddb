package com.sp.smartgallery.free;

import android.app.ProgressDialog;

/**
 * Increments the copy progress dialog by one step. It is posted once per item.
 */
class ProgressTick implements Runnable {
    private final ProgressDialog progress;
    final CopyFilesThread task;

    ProgressTick(CopyFilesThread taskParam, ProgressDialog progressParam) {
        task = taskParam;
        progress = progressParam;
    }

    @Override
    public void run() {
        progress.setProgress(progress.getProgress() + 1);
    }
}
