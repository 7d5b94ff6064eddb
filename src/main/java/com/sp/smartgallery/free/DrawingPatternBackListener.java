/*
 * Back button handler that only finishes the pattern-drawing activity, leaving without saving any
 * drawn pattern.
 */
package com.sp.smartgallery.free;

import android.view.View;

class DrawingPatternBackListener implements android.view.View.OnClickListener {
	final DrawingPatternActivity activity;
	
	DrawingPatternBackListener(final DrawingPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
