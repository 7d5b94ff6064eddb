/*
 * Applies a ReloadPageThread result on the viewer's handler. A null bitmap shows the error layout
 * again, and any other bitmap is displayed. In both cases the pager that PageReadyChecker disabled
 * is enabled again.
 */
package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.sp.smartgallery.view.ImageViewTouch;

class ReloadPageRunnable implements Runnable {

	private final Bitmap bitmap;
	private final LinearLayout errorImageLayout;
	private final ImageViewTouch imageView;
	final ReloadPageThread loader;
	
	ReloadPageRunnable(final ReloadPageThread loader, final Bitmap bitmap, final LinearLayout errorImageLayout, final ImageViewTouch imageView) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.errorImageLayout = errorImageLayout;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		if (bitmap == null) {
			errorImageLayout.setVisibility(View.VISIBLE);
		} else {
			imageView.displayBitmap(bitmap, true, null, 5);
		}
		// Runs whether or not the decode worked.
		loader.owner.listener.viewer.viewPager.setEnabled(true);
	}
}
