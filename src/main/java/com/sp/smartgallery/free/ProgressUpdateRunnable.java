/*
 * Sets FileCopyThread's progress bar to index + 1 on the handler's thread, so after item 0 the bar
 * shows 1.
 */
package com.sp.smartgallery.free;

class ProgressUpdateRunnable implements Runnable {
    final FileCopyThread owner;
    private final int index;

    ProgressUpdateRunnable(FileCopyThread owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        owner.progressBar.setProgress(index + 1);
    }
}
