package com.sp.smartgallery.free;

import android.view.View;

import com.sp.smartgallery.view.ImageViewTouch;

class RotateLeftListener implements View.OnClickListener {
	final ImageViewer v;
	RotateLeftListener(ImageViewer v) {
		this.v = v;
	}

	@Override
	public void onClick(View view) {
		if(v.currentItemView != null) {
			ImageViewTouch iv = (ImageViewTouch)v.currentItemView.findViewById(R.id.image_viewer_item_imageview);
			if(iv != null) {
				v.rotateTouchImage(iv, -90f);
				// Removing and then reposting restarts the 3-second auto-hide, so the menu stays
				// up after each rotation.
				v.handler.removeCallbacks(v.hideMenuTask);
				v.handler.postDelayed(v.hideMenuTask, 3000);
			}
		}
	}
}
