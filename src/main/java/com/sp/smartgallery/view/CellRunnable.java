/*
 * Deferred task that starts an animation on one cell, using the view's stored start value, end
 * value and interpolator, a fixed 192 and no end action.
 */
package com.sp.smartgallery.view;

class CellRunnable implements Runnable {
	final LockPatternView view;
	private final LockPatternView.CellState cell;

	CellRunnable( LockPatternView v, LockPatternView.CellState cell ) {
		this.view = v;
		this.cell = cell;
	}

	public void run() {
		view.startCellAnimation(view.cellAnimStartValue, view.cellAnimEndValue, 192L, view.cellInterpolator, cell, null);
	}
}
