/*
 * Releases the orientation hold set by showLockInitDialog when the lock-init dialog closes,
 * setting the activity back to an unspecified orientation whichever button closed it.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

class RestoreOrientationListener implements DialogInterface.OnDismissListener {
    private final Activity activity;

    RestoreOrientationListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
