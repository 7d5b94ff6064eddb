/*
 * Starts the image viewer's slideshow when its button is tapped.
 */
package com.sp.smartgallery.free;

import android.view.View;

class SlideshowClickListener implements View.OnClickListener {
	final ImageViewer viewer;
	SlideshowClickListener(ImageViewer viewer) {
		this.viewer = viewer;
	}
	@Override
	public void onClick(View v) {
		// The menu is hidden first, so the slideshow starts without controls.
		viewer.hideMenu();
		viewer.startSlideshow();
	}
}
