/*
 * Decodes the image at a fixed position again, off the UI thread, for PageReadyChecker. The bitmap
 * is posted to ReloadPageRunnable together with the page's error layout and image view.
 */
package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.sp.smartgallery.view.ImageViewTouch;

class ReloadPageThread extends Thread {

	private final int position;
	private final LinearLayout errorImageLayout;
	private final ImageViewTouch imageView;
	final PageReadyChecker owner;

	ReloadPageThread(final PageReadyChecker owner, final int position, final LinearLayout errorImageLayout, final ImageViewTouch imageView) {
		this.owner = owner;
		this.position = position;
		this.errorImageLayout = errorImageLayout;
		this.imageView = imageView;
	}

	@Override
	public void run() {
	    // The position was captured when the checker ran and is read against imagePaths as the
	    // list is now.
	    Bitmap bitmap = owner.listener.viewer.loadRotatedBitmap(owner.listener.viewer.imagePaths.get(position));
	    owner.listener.viewer.handler.post(new ReloadPageRunnable(this, bitmap, errorImageLayout, imageView));
	}
}
