/*
 * Restarts Spass identification with the given listener after the delay set by
 * FingerprintIdentifyListener. It does nothing once the lock screen has cancelled and cleared its
 * Spass object. State exceptions from the SDK are swallowed, which leaves identification stopped.
 */
package com.sp.smartgallery.locktype;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

class RestartIdentifyRunnable implements Runnable {
    final FingerprintIdentifyListener outer;
    private final SpassFingerprint.IdentifyListener listener;

    RestartIdentifyRunnable(final FingerprintIdentifyListener out, final SpassFingerprint.IdentifyListener listener) {
        outer = out;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (null != outer.owner.spassFingerprint) {
                outer.owner.spassFingerprint.startIdentify(listener);
            }
        } catch (SpassInvalidStateException ise) {
        } catch (IllegalStateException e) {
        }
    }
}
