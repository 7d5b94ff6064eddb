/*
 * Posted by CopyFilesThread after each item, so the progress bar advances by one on the UI thread.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;

class ProgressTick implements Runnable {
    private final ProgressDialog progress;
    final CopyFilesThread task;

    ProgressTick(CopyFilesThread task, ProgressDialog progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public void run() {
        progress.setProgress(progress.getProgress() + 1);
    }
}
