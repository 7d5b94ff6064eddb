/*
 * Moves one lock-pattern cell along a straight line while an animation runs. The animated float is
 * used as a fraction t between the start and end points, and the view is redrawn after each step.
 */
package com.sp.smartgallery.view;

import android.animation.ValueAnimator;

class CellPositionListener implements ValueAnimator.AnimatorUpdateListener {
	final LockPatternView view;
	
	private final LockPatternView.CellState cell;
	private final float startX;
	private final float endX;
	private final float startY;
	private final float endY;
	
	CellPositionListener( LockPatternView v, final LockPatternView.CellState cell, float startX, float endX, float startY, float endY ) {
		this.view = v;
		this.cell = cell;
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
	}

	public void onAnimationUpdate(ValueAnimator animation) {
		float t = (Float) animation.getAnimatedValue();
		// Linear interpolation: t = 0 gives startX and t = 1 gives endX; with startX 10, endX 30
		// and t 0.25, posX is 15.
		cell.posX = (1 - t) * startX + t * endX;
		cell.posY = (1 - t) * startY + t * endY;
		view.invalidate();
	}
}
