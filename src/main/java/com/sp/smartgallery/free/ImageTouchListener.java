/*
 * Touch handler for the zoomable image. Any touch stops the slideshow, and paging is turned off
 * while the image is zoomed or more than one finger is down.
 */
package com.sp.smartgallery.free;

import android.view.MotionEvent;
import android.view.View;

import com.sp.smartgallery.view.ImageViewTouch;

class ImageTouchListener implements View.OnTouchListener {
	final ImageViewer viewer;
	ImageTouchListener(ImageViewer viewer) {
		this.viewer = viewer;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		viewer.stopSlideshow();
		if(((ImageViewTouch)view).isZoomed() || event.getPointerCount() > 1)
			viewer.viewPager.setEnabled(false);
		else
			viewer.viewPager.setEnabled(true);
		// Returning false lets the image view still handle the touch for zoom and pan.
		return false;
	}
}
