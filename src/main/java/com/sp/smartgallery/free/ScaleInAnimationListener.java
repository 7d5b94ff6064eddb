/*
 * Attached to a grid cell's scale-in animation. Only the end callback acts, by clearing the
 * animation from the view; the start and repeat callbacks do nothing.
 */
package com.sp.smartgallery.free;

import android.view.View;
import android.view.animation.Animation;

/**
 * Drops the finished scale-in animation from the grid cell, so the cell is drawn plainly again.
 */
class ScaleInAnimationListener implements Animation.AnimationListener {

	private final View view;

	ScaleInAnimationListener(ScaleInAnimationRunnable parent, View view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
