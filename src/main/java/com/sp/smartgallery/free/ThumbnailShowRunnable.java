/*
 * Shows a loaded thumbnail in its strip view with a tinted background, one-pixel padding and
 * stretched scaling. A null bitmap leaves the view unchanged.
 */
package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

class ThumbnailShowRunnable implements Runnable {

	private final Bitmap bitmap;
	private final ImageView imageView;
	final ThumbnailLoadThread loader;

	ThumbnailShowRunnable(final ThumbnailLoadThread loader, final Bitmap bitmap, final ImageView imageView) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		if (bitmap != null) {
			// The one-pixel padding lets this background colour show as a thin frame around the
			// image.
			imageView.setBackgroundColor(Color.parseColor("#AA202B3A"));
			imageView.setPadding(1, 1, 1, 1);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(bitmap);
		}
	}
}
