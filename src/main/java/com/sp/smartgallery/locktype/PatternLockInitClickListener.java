/*
 * Handles the pattern dialog's lock-init button by opening the lock initialization dialog. Its
 * success callback carries the pattern dialog and the unlock callback, so a confirmed reset can
 * close the pattern dialog and move on to the password dialog.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

class PatternLockInitClickListener implements View.OnClickListener {
    private final Activity activity;
    private final Handler handler;
    private final AlertDialog dialog;
    private final LockScreen.UnlockCallback callback;

    PatternLockInitClickListener(final Activity activity, final Handler h, final AlertDialog d, final LockScreen.UnlockCallback callback) {
        this.activity = activity;
        handler = h;
        dialog = d;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        LockScreen.showLockInitDialog(activity, handler,
                new PatternLockInitSuccessCallback(this, dialog, callback));
    }
}
