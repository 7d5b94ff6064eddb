/*
 * Clear button handler that returns the pattern-drawing activity to its idle stage by passing
 * activity.stageIdle to showStage.
 */
package com.sp.smartgallery.free;

import android.view.View;

class DrawingPatternClearListener implements android.view.View.OnClickListener {
	final DrawingPatternActivity activity;
	
	DrawingPatternClearListener(final DrawingPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showStage(activity.stageIdle);
	}
}
