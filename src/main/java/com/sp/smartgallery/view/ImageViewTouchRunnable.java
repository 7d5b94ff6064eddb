/*
 * Runnable that calls the view's playGif each time it runs.
 */
package com.sp.smartgallery.view;

class ImageViewTouchRunnable implements Runnable {
	final ImageViewTouch view;

	ImageViewTouchRunnable(ImageViewTouch view) {
		this.view = view;
	}

	public void run() {
		view.playGif();
	}
}
