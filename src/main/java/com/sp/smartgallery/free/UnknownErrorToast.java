/*
 * When run, shows the unknown-error message as a long toast. Being a Runnable, it can be posted to
 * the activity's handler.
 */
package com.sp.smartgallery.free;

import android.widget.Toast;

class UnknownErrorToast implements Runnable {
    final GalleryActivity activity;

    UnknownErrorToast(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity,
                R.string.toast_msg_unknown_error, Toast.LENGTH_LONG).show();
    }
}
