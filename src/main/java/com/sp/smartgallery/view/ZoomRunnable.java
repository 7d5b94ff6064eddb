/*
 * Animated zoom that reposts itself to the view's handler. Each run sets the scale to startZoom
 * plus an ease-in-out share of deltaZoom around a fixed center. At the end it reports the final
 * scale and recenters.
 */
package com.sp.smartgallery.view;

class ZoomRunnable implements Runnable {
	final ImageViewTouchBase view;
	
	private final float startZoom;
	private final float deltaZoom;
	
	private final float centerX;
	private final float centerY;
	
	private final float duration;
	private final long startTime;
	

	ZoomRunnable( ImageViewTouchBase v, final float duration, final long startTime, final float deltaZoom, final float startZoom, final float cx, final float cy ) {
		this.view = v;
		this.duration = duration;
		this.startTime = startTime;
		this.deltaZoom = deltaZoom;
		this.startZoom = startZoom;
		centerX = cx;
		centerY = cy;
	}

	public void run() {
		long now = System.currentTimeMillis();
		float currentMs = Math.min( duration, now - startTime );
		// Halfway through with deltaZoom 2, easeInOut returns 1, so a startZoom of 1 becomes 2.
		float target = (float) view.easing.easeInOut( currentMs, 0, deltaZoom, duration );
		target = startZoom + target;
		view.zoomTo( target, centerX, centerY );
		// Reposts until the capped elapsed time reaches duration, so the last run sets exactly
		// startZoom + deltaZoom.
		if ( currentMs < duration ) {
			view.handler.post( this );
		} else {
			view.onZoomed( view.getScale() );
			view.center( true, true );
		}
	}
}
