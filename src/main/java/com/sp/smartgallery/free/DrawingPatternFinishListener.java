/*
 * Finish button handler that ends the pattern-drawing activity by calling finish and does no other
 * work on click.
 */
package com.sp.smartgallery.free;

import android.view.View;

class DrawingPatternFinishListener implements android.view.View.OnClickListener {
	final DrawingPatternActivity activity;
	
	DrawingPatternFinishListener(final DrawingPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
