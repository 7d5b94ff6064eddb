package com.sp.smartgallery.free;

import android.view.View;

import com.sp.smartgallery.view.ImageViewTouch;

class ImageViewTapListener implements ImageViewTouch.TapListener {
	final ImageViewer v;
	ImageViewTapListener(ImageViewer v) {
		this.v = v;
	}

	@Override
	public void onTap() {
		// Each tap flips the menu between shown and hidden.
		if(v.menuLayout.getVisibility() == View.VISIBLE)
			v.hideMenu();
		else
			v.showMenu();
	}
}
