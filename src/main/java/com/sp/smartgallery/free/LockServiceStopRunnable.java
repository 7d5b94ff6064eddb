/*
 * Last step posted by MediaLockThread. It unbinds from the lock service, ignoring the
 * IllegalArgumentException thrown when the connection is not bound, then stops the service through
 * its intent.
 */
package com.sp.smartgallery.free;

import android.app.Activity;

class LockServiceStopRunnable implements Runnable {
    final MediaLockThread owner;
    private final Activity activity;
    private final GalleryActivity.ServiceBinding serviceBinding;

    LockServiceStopRunnable(MediaLockThread owner, Activity activity,
            GalleryActivity.ServiceBinding serviceBinding) {
        this.owner = owner;
        this.activity = activity;
        this.serviceBinding = serviceBinding;
    }

    @Override
    public void run() {
        try {
            activity.unbindService(serviceBinding.connection);
        } catch (IllegalArgumentException e) { }
        activity.stopService(serviceBinding.intent);
    }
}
