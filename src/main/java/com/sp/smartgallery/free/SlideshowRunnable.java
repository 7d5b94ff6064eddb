package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.view.View;

import com.sp.smartgallery.view.ImageViewTouch;

class SlideshowRunnable implements Runnable {
	final ImageViewer v;
	SlideshowRunnable(ImageViewer v) {
		this.v = v;
	}
	@Override
	public void run() {
		// Moves forward one image per run and reposts itself every slideshowInterval. At the last
		// image it stops and shows the menu.
		if(this.v.startIndex < this.v.imagePaths.size() - 1) {
			this.v.startIndex++;
			if(this.v.slideshowAnimation && this.v.currentItemView != null) {
				ImageViewTouch currentImg = (ImageViewTouch)this.v.currentItemView.findViewById(R.id.image_viewer_item_imageview);
				ImageViewTouch effectImg = (ImageViewTouch)this.v.findViewById(R.id.image_viewer_ani_imageview);
				// The current image is copied onto the overlay view before the pager jumps without
				// animation. FadeOutRunnable is posted 100 ms later.
				currentImg.buildDrawingCache();
				Bitmap b = currentImg.getDrawingCache();
				effectImg.setImageBitmap(b);
				effectImg.setVisibility(View.VISIBLE);
				this.v.handler.postDelayed(new FadeOutRunnable(this, effectImg, b), 100);
			}
			this.v.viewPager.setCurrentItem(this.v.startIndex, false);
			this.v.handler.postDelayed(this, this.v.slideshowInterval);
		} else {
			this.v.stopSlideshow();
			this.v.showMenu();
		}
	}
}
