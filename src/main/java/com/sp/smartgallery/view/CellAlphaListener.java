/*
 * Animator update listener that copies each animated float into one cell's alpha on the
 * lock-pattern view, then asks the view to redraw.
 */
package com.sp.smartgallery.view;

import android.animation.ValueAnimator;

class CellAlphaListener implements ValueAnimator.AnimatorUpdateListener {
	final LockPatternView view;
	
	private final LockPatternView.CellState cell;
	
	CellAlphaListener( LockPatternView v, final LockPatternView.CellState cell ) {
		this.view = v;
		this.cell = cell;
	}

	public void onAnimationUpdate(ValueAnimator animation) {
		cell.alpha = (Float) animation.getAnimatedValue();
		view.invalidate();
	}
}
