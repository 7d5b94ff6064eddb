/*
 * When the cell's animation ends, clears the cell's animator reference so the cell no longer
 * points at a finished animator.
 */
package com.sp.smartgallery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CellEndListener extends AnimatorListenerAdapter {
	final LockPatternView view;
	
	private final LockPatternView.CellState cell;

	CellEndListener( LockPatternView v, final LockPatternView.CellState cell ) {
		this.view = v;
		this.cell = cell;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		cell.animator = null;
	}
}
