/*
 * Runs when lock initialization succeeds: it replaces the pattern dialog's dismiss listener and
 * then dismisses the dialog.
 */
package com.sp.smartgallery.locktype;

import android.app.AlertDialog;

class PatternLockInitSuccessCallback extends LockScreen.SuccessCallback {
    private final LockScreen.UnlockCallback callback;
    private final AlertDialog dialog;
    final PatternLockInitClickListener outer;

    PatternLockInitSuccessCallback(final PatternLockInitClickListener outerC, final AlertDialog d, final LockScreen.UnlockCallback callback) {
        outer = outerC;
        dialog = d;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // Set before dismiss so that dismissing runs PatternInitDismissListener, which opens the
        // password dialog, and not PatternDismissListener, which would finish the activity.
        dialog.setOnDismissListener(new PatternInitDismissListener(this, callback));
        dialog.dismiss();
    }
}
