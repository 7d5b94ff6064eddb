/*
 * Resets the requested orientation to SCREEN_ORIENTATION_UNSPECIFIED whenever the lock result
 * dialog is dismissed, by any route, so the system chooses orientation again.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

class ResultDismissListener implements DialogInterface.OnDismissListener {
    final LockResultRunnable owner;
    private final Activity activity;

    ResultDismissListener(LockResultRunnable owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
