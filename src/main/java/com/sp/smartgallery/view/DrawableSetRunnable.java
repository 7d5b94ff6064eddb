/*
 * Captures a drawable, an animate flag, a matrix and a scale when created, so the view's
 * applyImageDrawable can be called with them later, whenever the runnable is executed.
 */
package com.sp.smartgallery.view;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

class DrawableSetRunnable implements Runnable {
	final ImageViewTouchBase view;
	
	private final Drawable drawable;
	private final boolean animate;
	private final Matrix matrix;
	private final float scale;

	DrawableSetRunnable( ImageViewTouchBase v, final Drawable drawable, final boolean animate, final Matrix matrix, final float scale ) {
		this.view = v;
		this.drawable = drawable;
		this.animate = animate;
		this.matrix = matrix;
		this.scale = scale;
	}

	public void run() {
		view.applyImageDrawable(drawable, animate, matrix, scale);
	}
}
