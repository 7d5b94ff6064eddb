/*
 * Rotates the image on the current pager page by -90 degrees and restarts the menu's hide timer,
 * so the menu stays up while the user keeps rotating.
 */
package com.sp.smartgallery.free;

import android.view.View;

import com.sp.smartgallery.view.ImageViewTouch;

class RotateLeftListener implements View.OnClickListener {
	final ImageViewer viewer;
	RotateLeftListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void onClick(View view) {
		if(viewer.currentItemView != null) {
			ImageViewTouch iv = (ImageViewTouch)viewer.currentItemView.findViewById(R.id.image_viewer_item_imageview);
			if(iv != null) {
				viewer.rotateTouchImage(iv, -90f);
				// Removing the pending hide first leaves only one hide queued, so the 3000 ms
				// delay starts again from this tap.
				viewer.handler.removeCallbacks(viewer.hideMenuTask);
				viewer.handler.postDelayed(viewer.hideMenuTask, 3000);
			}
		}
	}
}
