/*
 * Animated pan that reposts itself to the view's handler. Each run finds how far an ease-out curve
 * has moved since startTime and pans by the change since the previous run. When the duration ends,
 * it recenters the image.
 */
package com.sp.smartgallery.view;

import android.graphics.RectF;

class ScrollRunnable implements Runnable {
	final ImageViewTouchBase view;
	
	private final long startTime;
	private final double endX;
	private final double endY;
	private final double duration;
	
	double lastX;
	double lastY;

	ScrollRunnable( ImageViewTouchBase v, final double dur, final long startTime, final double endX, final double endY ) {
		this.view = v;
		this.duration = dur;
		this.startTime = startTime;
		this.endX = endX;
		this.endY = endY;
		lastX = 0;
		lastY = 0;
	}

	public void run() {
		long currentMs = System.currentTimeMillis();
		// Capping at duration makes the final run land exactly on endX and endY.
		double elapsed = Math.min( duration, currentMs - startTime );

		double x = view.easing.easeOut( elapsed, 0, endX, duration );
		double y = view.easing.easeOut( elapsed, 0, endY, duration );

		// Panning by the difference from the last position makes all the steps add up to the eased
		// total.
		view.panBy( x-lastX, y-lastY );

		lastX = x;
		lastY = y;

		if( elapsed < duration ) {
			view.handler.post( this );
		}else{
			RectF centerRect = view.getCenter( view.currentMatrix, true, true );
			// A correction is applied only when getCenter reports a nonzero offset.
			if( centerRect.left != 0 || centerRect.top != 0 ) {
				view.applyCenterOffset( centerRect.left, centerRect.top );
			}
		}
	}
}
