/*
 * Easing curves that map time t within duration d to values from b to b + c.
 */
package com.sp.smartgallery.view;

public interface Easing {
	public double easeOut(double t, double b, double c, double d);
	public double easeInOut(double t, double b, double c, double d);
}
