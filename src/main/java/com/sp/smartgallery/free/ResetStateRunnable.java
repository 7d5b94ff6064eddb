/*
 * Runnable that sets GalleryActivity's backPressCount to 2, so whoever posts it decides when the
 * counter is reset.
 */
package com.sp.smartgallery.free;

class ResetStateRunnable implements Runnable {
	final GalleryActivity activity;

	ResetStateRunnable(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.backPressCount = 2;
	}
}
