package com.sp.smartgallery.locktype;

import android.content.DialogInterface;

class PasswordInitDismissListener implements DialogInterface.OnDismissListener {
    final PasswordInitCallback owner;
    private final LockScreen.UnlockCallback callback;

    PasswordInitDismissListener(final PasswordInitCallback activityOwner, final LockScreen.UnlockCallback callback) {
        owner = activityOwner;
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.onFallback(true);
    }
}
