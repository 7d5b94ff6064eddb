/*
 * Runs a caller-supplied action once the attached animation ends; the action must be non-null,
 * because run is called on it unconditionally.
 */
package com.sp.smartgallery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class EndActionListener extends AnimatorListenerAdapter {
	final LockPatternView view;
	
	private final Runnable endAction;

	EndActionListener( LockPatternView v, final Runnable endAction ) {
		this.view = v;
		this.endAction = endAction;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		endAction.run();
	}
}
