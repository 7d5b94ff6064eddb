/*
 * Set after lock initialization succeeds, in place of the pattern dialog's dismiss listener, so
 * closing that dialog opens the password dialog.
 */
package com.sp.smartgallery.locktype;

import android.content.DialogInterface;

class PatternInitDismissListener implements DialogInterface.OnDismissListener {
    private final LockScreen.UnlockCallback callback;
    final PatternLockInitSuccessCallback outer;

    PatternInitDismissListener(final PatternLockInitSuccessCallback outerC, final LockScreen.UnlockCallback callback) {
        outer = outerC;
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.onFallback(true);
    }
}
