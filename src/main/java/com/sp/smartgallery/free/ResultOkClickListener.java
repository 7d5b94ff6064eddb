/*
 * Handles OK on the lock result dialog by showing the lock notice through MediaUtils. The
 * orientation reset comes from ResultDismissListener as the dialog closes.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.DialogInterface;

class ResultOkClickListener implements DialogInterface.OnClickListener {
    final LockResultRunnable owner;
    private final Activity activity;

    ResultOkClickListener(LockResultRunnable owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MediaUtils.showLockNotice(activity);
    }
}
