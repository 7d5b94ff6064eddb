/*
 * Treats any dismiss of the pattern dialog without a solved pattern as leaving the lock screen,
 * and calls onFallback(false), which finishes without unlocking.
 */
package com.sp.smartgallery.locktype;

import android.content.DialogInterface;

class PatternDismissListener implements DialogInterface.OnDismissListener {
    private final LockScreen.UnlockCallback callback;

    PatternDismissListener(LockScreen.UnlockCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (PatternUnlockDialog.patternSolved != true) {
            callback.onFallback(false);
        }
    }
}
