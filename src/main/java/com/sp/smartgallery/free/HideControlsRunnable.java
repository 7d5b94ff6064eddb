package com.sp.smartgallery.free;

/**
 * Hides the viewer menu whenever it is posted and run.
 */
class HideControlsRunnable implements Runnable {
	final ImageViewer v;
	HideControlsRunnable(ImageViewer v) {
		this.v = v;
	}
	@Override
	public void run() {
		v.hideMenu();
	}
}
