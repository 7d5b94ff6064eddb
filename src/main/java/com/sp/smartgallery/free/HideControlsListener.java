package com.sp.smartgallery.free;

import android.view.View;

class HideControlsListener implements View.OnClickListener {
	final ImageViewer v;
	HideControlsListener(ImageViewer v) {
		this.v = v;
	}
	@Override
	public void onClick(View v) {
		// The menu is hidden first, so the slideshow starts without controls.
		this.v.hideMenu();
		this.v.startSlideshow();
	}
}
