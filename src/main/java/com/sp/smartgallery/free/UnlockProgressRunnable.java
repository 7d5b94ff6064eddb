/*
 * Posted by MediaUnlockThread for each restored file; it sets the progress dialog's value on the
 * UI thread and passes the same count to the progress service when it is bound.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;

class UnlockProgressRunnable implements Runnable {
	final MediaUnlockThread owner;
    private final ProgressDialog progressDialog;
    private final int progress;
    private final GalleryActivity.ServiceBinding binding;

    UnlockProgressRunnable(MediaUnlockThread owner, ProgressDialog progressDialog, int progress, GalleryActivity.ServiceBinding binding) {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.progress = progress;
        this.binding = binding;
    }

    @Override
    public void run() {
        this.progressDialog.setProgress(this.progress);
        // service is null before ProgressServiceConnection connects and after it disconnects, so
        // updates in that time reach only the dialog.
        if (this.binding.service != null)
            this.binding.service.updateProgress(this.progress);
    }
}
