/*
 * Runnable posted on the lock screen's handler; it calls the owner's unlock callback after a Spass
 * match.
 */
package com.sp.smartgallery.locktype;

class FingerprintUnlockRunnable implements Runnable {
    final FingerprintIdentifyListener outer;
    FingerprintUnlockRunnable(final FingerprintIdentifyListener out) {
        outer = out;
    }

    @Override
    public void run() {
        outer.owner.unlockCallback.onUnlocked();
    }
}
