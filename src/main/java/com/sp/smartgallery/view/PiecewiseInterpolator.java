/*
 * Interpolator that maps its input through evenly spaced key values, with straight lines between
 * neighbors; it needs at least two keys for step to be finite.
 */
package com.sp.smartgallery.view;

import android.view.animation.Interpolator;

abstract class PiecewiseInterpolator
	implements Interpolator {

	private final float[] keyValues;
	private final float step;

	public PiecewiseInterpolator(float[] keyValues) {
		this.keyValues = keyValues;
		step = 1f / (this.keyValues.length - 1);
	}

	@Override
	public float getInterpolation(float v) {
		// Inputs at or beyond the ends return exactly 0 or 1, whatever the first and last keys
		// are.
		if (v >= 1f) {
			return 1f;
		} else if (v <= 0f) {
			return 0f;
		} else {
			// With keys {0, 0.5, 1}, step is 0.5; v = 0.75 picks segment 1 with local position
			// 0.5, giving 0.75.
			int poly = Math.min((int) (v * (keyValues.length - 1)), keyValues.length - 2);
			v = (v - poly * step) / step;
			return keyValues[poly] + (keyValues[poly + 1] - keyValues[poly]) * v;
		}
	}
}
