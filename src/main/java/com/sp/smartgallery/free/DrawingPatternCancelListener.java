/*
 * Cancel button handler: finishing the pattern-drawing activity ends it without writing the drawn
 * pattern to preferences.
 */
package com.sp.smartgallery.free;

import android.view.View;

class DrawingPatternCancelListener implements android.view.View.OnClickListener {
	final DrawingPatternActivity activity;
	
	DrawingPatternCancelListener(final DrawingPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
