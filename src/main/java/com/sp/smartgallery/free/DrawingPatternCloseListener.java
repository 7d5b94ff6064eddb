/*
 * Close button handler; a click only finishes the pattern-drawing activity, with no preference
 * write or result set.
 */
package com.sp.smartgallery.free;

import android.view.View;

class DrawingPatternCloseListener implements android.view.View.OnClickListener {
	final DrawingPatternActivity activity;
	
	DrawingPatternCloseListener(final DrawingPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
