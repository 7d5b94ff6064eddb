/*
 * Carries one progress value from MediaLockThread to the UI. Run on the handler's thread, it sets
 * the progress dialog, and also that service's progress when the service binding currently holds a
 * service.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;

class LockProgressRunnable implements Runnable {
    final MediaLockThread owner;
    private final ProgressDialog dialog;
    private final int progress;
    private final GalleryActivity.ServiceBinding serviceBinding;

    LockProgressRunnable(MediaLockThread owner, ProgressDialog dialog,
            int progress, GalleryActivity.ServiceBinding serviceBinding) {
        this.owner = owner;
        this.dialog = dialog;
        this.progress = progress;
        this.serviceBinding = serviceBinding;
    }

    @Override
    public void run() {
        dialog.setProgress(progress);
        if (serviceBinding.service != null) {
            serviceBinding.service.updateProgress(progress);
        }
    }
}
