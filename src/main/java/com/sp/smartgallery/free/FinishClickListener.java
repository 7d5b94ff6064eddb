/*
 * Dialog button handler that finishes the gallery activity, ignoring which button index is
 * reported.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final GalleryActivity activity;

    FinishClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
