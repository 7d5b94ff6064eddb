package com.sp.smartgallery.free;

import android.app.Activity;

class UnlockServiceStopRunnable implements Runnable {

	final MediaUnlockThread owner;
	private final Activity activity;
	private final GalleryActivity.ServiceBinding callback;
	
	UnlockServiceStopRunnable(MediaUnlockThread owner, Activity activity, GalleryActivity.ServiceBinding callback) {
		this.owner = owner;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void run() {
    	// unbindService throws IllegalArgumentException when not bound. It is ignored so
    	// stopService still runs.
    	try {
            this.activity.unbindService(this.callback.connection);
	    } catch (IllegalArgumentException e) {
	    	// ignore
	    }
    	
    	this.activity.stopService(this.callback.intent);
	}

}
