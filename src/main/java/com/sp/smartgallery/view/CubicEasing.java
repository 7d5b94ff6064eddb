/*
 * Cubic easing curves that map an elapsed time t within a duration d onto values running from b to
 * b + c.
 */
package com.sp.smartgallery.view;

public class CubicEasing implements Easing {
	/**
	 * Easing equation function for a cubic (t^3) easing out: decelerating from
	 * zero velocity.
	 * @param t
	 *            Time since animation start in ms.
	 * @param b
	 *            Starting value.
	 * @param c
	 *            Change in value.
	 * @param d
	 *            Total animation duration in ms.
	 * @return The correct value.
	 */
	public double easeOut(double t, double b, double c, double d) {
		// t becomes t/d - 1, which runs from -1 to 0, so the result rises from b to b + c with
		// zero slope at the end; halfway, at t = d/2, it gives b + 0.875c.
		return c * ((t = t / d - 1) * t * t + 1) + b;
	}

	/**
	 * Easing equation function for a cubic (t^3) easing in/out: acceleration
	 * until halfway, then deceleration.
	 * @param t
	 *            Time since animation start in ms.
	 * @param b
	 *            Starting value.
	 * @param c
	 *            Change in value.
	 * @param d
	 *            Total animation duration in ms.
	 * @return The correct value.
	 */
	public double easeInOut(double t, double b, double c, double d) {
		// t is rescaled to 0..2. Below 1 a rising cubic reaches b + c/2; above 1, t is shifted by
		// -2 and the mirrored cubic climbs from b + c/2 to b + c.
		return ((t /= d / 2) < 1) ? (c / 2 * t * t * t + b) : (c / 2 * ((t -=
				2) * t * t + 2) + b);
	}

}
