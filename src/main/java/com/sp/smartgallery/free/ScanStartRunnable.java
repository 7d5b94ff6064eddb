/*
 * Starts a ScanThread so the ad flag refresh runs off the thread that executes this Runnable.
 */
package com.sp.smartgallery.free;

class ScanStartRunnable implements Runnable {

	final GalleryActivity activity;
	
	ScanStartRunnable(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		(new ScanThread(this)).start();
	}

}
