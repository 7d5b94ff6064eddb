/*
 * Ends the LockScreen activity for the two work types it knows. On unlock, type 0 returns
 * RESULT_OK with EXTRA_MAIN_UNLOCK_SUCCESS set to true, and type 1 returns RESULT_OK with the
 * launch intent; every type then finishes. A fallback with showPassword reopens the password
 * dialog with fingerprint shown as unavailable. Otherwise type 0 finishes with the extra set to
 * false, and type 1 finishes without setting a result.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.content.Intent;

class LockScreenUnlockCallback extends LockScreen.UnlockCallback {
    final LockScreen owner;

    LockScreenUnlockCallback(final LockScreen lockScreen) {
        owner = lockScreen;
    }

    @Override
    public void onUnlocked() {
        if (owner.unlockWorkType == 0) {
            Intent intent = owner.getIntent();
            intent.putExtra("EXTRA_MAIN_UNLOCK_SUCCESS", true);
            owner.setResult(Activity.RESULT_OK, intent);
        } else if (owner.unlockWorkType == 1) {
            owner.setResult(Activity.RESULT_OK, owner.getIntent());
        }
        owner.finish();
    }

    @Override
    public void onFallback(boolean showPassword) {
        if (showPassword) {
            PasswordDialog.showPasswordDialog(owner, owner.handler, owner.unlockCallback, false);
        } else {
            if (owner.unlockWorkType == 0) {
                Intent intent = owner.getIntent();
                intent.putExtra("EXTRA_MAIN_UNLOCK_SUCCESS", false);
                owner.setResult(Activity.RESULT_OK, intent);
                owner.finish();
            } else if (owner.unlockWorkType == 1) {
                owner.finish();
            }
        }
    }
}
