package com.sp.smartgallery.free;

import android.view.MotionEvent;
import android.view.View;

import com.sp.smartgallery.view.ImageViewTouch;

class ImageTouchListener implements View.OnTouchListener {
	final ImageViewer v;
	ImageTouchListener(ImageViewer v) {
		this.v = v;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		v.stopSlideshow();
		// Paging is off while zoomed or multi-touch so gestures stay on the image. Returning false
		// passes the event on to the view.
		if(((ImageViewTouch)view).isZoomed() || event.getPointerCount() > 1)
			v.viewPager.setEnabled(false);
		else
			v.viewPager.setEnabled(true);
		return false;
	}
}
