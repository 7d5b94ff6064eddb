/*
 * Receives FingerprintManager results for a LockScreen. Help messages are shown as long toasts on
 * the owning activity, and a successful match calls the owner's shared unlock callback. Errors and
 * failed attempts are ignored, so the lock dialog stays open for another try.
 */
package com.sp.smartgallery.locktype;

import android.hardware.fingerprint.FingerprintManager;
import android.widget.Toast;

class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    final LockScreen owner;

    FingerprintAuthCallback(final LockScreen lockScreen) {
        owner = lockScreen;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Toast.makeText(owner, helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        owner.unlockCallback.onUnlocked();
    }

    @Override
    public void onAuthenticationFailed() {
    }
}
