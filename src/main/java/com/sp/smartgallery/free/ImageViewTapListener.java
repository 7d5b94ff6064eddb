/*
 * Single-tap handler that toggles the viewer's menu: a visible menu is hidden, and both INVISIBLE
 * and GONE count as hidden and get shown.
 */
package com.sp.smartgallery.free;

import android.view.View;

import com.sp.smartgallery.view.ImageViewTouch;

class ImageViewTapListener implements ImageViewTouch.TapListener {
	final ImageViewer viewer;
	ImageViewTapListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void onTap() {
		if(viewer.menuLayout.getVisibility() == View.VISIBLE)
			viewer.hideMenu();
		else
			viewer.showMenu();
	}
}
