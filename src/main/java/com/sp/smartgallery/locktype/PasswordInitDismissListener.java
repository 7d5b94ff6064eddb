/*
 * Dismiss listener that always asks the unlock callback for the password dialog, whatever closed
 * the dialog; the parent reference is stored but not read here.
 */
package com.sp.smartgallery.locktype;

import android.content.DialogInterface;

class PasswordInitDismissListener implements DialogInterface.OnDismissListener {
    final PasswordInitCallback parent;
    private final LockScreen.UnlockCallback callback;

    PasswordInitDismissListener(final PasswordInitCallback parent, final LockScreen.UnlockCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.onFallback(true);
    }
}
