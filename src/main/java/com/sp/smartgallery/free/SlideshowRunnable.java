/*
 * Advances the slideshow by one image and posts itself again every slideshowInterval ms; after the
 * last image, it stops the slideshow and shows the menu. With animation on, a snapshot of the
 * outgoing image is shown in a separate overlay view, and FadeOutRunnable is posted 100 ms later
 * with that view and bitmap.
 */
package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.view.View;

import com.sp.smartgallery.view.ImageViewTouch;

class SlideshowRunnable implements Runnable {
	final ImageViewer viewer;
	SlideshowRunnable(ImageViewer viewer) {
		this.viewer = viewer;
	}
	@Override
	public void run() {
		// Example: with 5 paths, startIndex 3 advances to 4; at 4 the test fails, so the show ends
		// on the last image.
		if(this.viewer.startIndex < this.viewer.imagePaths.size() - 1) {
			this.viewer.startIndex++;
			if(this.viewer.slideshowAnimation && this.viewer.currentItemView != null) {
				ImageViewTouch currentImg = (ImageViewTouch)this.viewer.currentItemView.findViewById(R.id.image_viewer_item_imageview);
				ImageViewTouch effectImg = (ImageViewTouch)this.viewer.findViewById(R.id.image_viewer_ani_imageview);
				// The snapshot is taken before the page changes, so it holds the old image.
				currentImg.buildDrawingCache();
				Bitmap b = currentImg.getDrawingCache();
				effectImg.setImageBitmap(b);
				effectImg.setVisibility(View.VISIBLE);
				this.viewer.handler.postDelayed(new FadeOutRunnable(this, effectImg, b), 100);
			}
			this.viewer.viewPager.setCurrentItem(this.viewer.startIndex, false);
			this.viewer.handler.postDelayed(this, this.viewer.slideshowInterval);
		} else {
			this.viewer.stopSlideshow();
			this.viewer.showMenu();
		}
	}
}
