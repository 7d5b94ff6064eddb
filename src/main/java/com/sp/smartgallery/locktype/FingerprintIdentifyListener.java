/*
 * Handles Spass identify results for a LockScreen. onFinished decides from the status whether to
 * unlock, to stop, or to set needRestartIdentify. onCompleted, which follows it, turns that flag
 * into a restart posted 100 ms later through the owner's handler. The flag is the only state
 * shared between the two calls.
 */
package com.sp.smartgallery.locktype;

import android.widget.Toast;

import com.samsung.android.sdk.pass.SpassFingerprint;

class FingerprintIdentifyListener implements SpassFingerprint.IdentifyListener {
    final LockScreen owner;
    boolean needRestartIdentify;

    FingerprintIdentifyListener(final LockScreen lockScreen) {
        owner = lockScreen;
    }

    @Override
    public void onFinished(final int eventStatus) {
        String FingerprintGuideText = null;

        switch (eventStatus) {
            case 0:
                // UNLOCKED!!!
                owner.handler.post(new FingerprintUnlockRunnable(this));
                break;
            // These statuses leave the flag unset, so identification stops and is not restarted.
            case 100:
            case 51:
            case 8:
                break;
            case 4:
                needRestartIdentify = true;
                break;
            // Shows the SDK's poor-quality guide text and asks for a restart, but only while the
            // Spass object still exists; after cancelFingerprint it is null and nothing is
            // restarted.
            case 12:
                // to restart fingerprint task: run onCompleted
                if (null != owner.spassFingerprint) {
                    FingerprintGuideText = owner.spassFingerprint.getGuideForPoorQuality();
                    Toast.makeText(owner, FingerprintGuideText, Toast.LENGTH_LONG).show();
                    needRestartIdentify = true;
                }
                break;
            default:
                // to restart fingerprint task: run onCompleted
                needRestartIdentify = true;
                break;
        }

    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCompleted() {
        if (needRestartIdentify) {
            // Cleared before posting, so a second onCompleted does not schedule a duplicate
            // restart.
            needRestartIdentify = false;
            owner.handler.postDelayed(new RestartIdentifyRunnable(this, this), 100);
        }
    }
}
