/*
 * Posted by MediaUnlockThread once its loop ends; it unbinds from the progress service and then
 * stops it, using the connection and intent held in the shared ServiceBinding.
 */
package com.sp.smartgallery.free;

import android.app.Activity;

class UnlockServiceStopRunnable implements Runnable {

	final MediaUnlockThread owner;
	private final Activity activity;
	private final GalleryActivity.ServiceBinding binding;
	
	UnlockServiceStopRunnable(MediaUnlockThread owner, Activity activity, GalleryActivity.ServiceBinding binding) {
		this.owner = owner;
		this.activity = activity;
		this.binding = binding;
	}

	@Override
	public void run() {
    	// unbindService throws IllegalArgumentException for a connection that is not bound, and
    	// ignoring it lets stopService still run.
    	try {
            this.activity.unbindService(this.binding.connection);
	    } catch (IllegalArgumentException e) {
	    	// ignore
	    }
    	
    	this.activity.stopService(this.binding.intent);
	}

}
