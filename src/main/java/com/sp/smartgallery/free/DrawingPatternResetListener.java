/*
 * Reset button handler that puts the pattern-drawing activity back at its idle stage, making the
 * same call the clear button makes.
 */
package com.sp.smartgallery.free;

import android.view.View;

class DrawingPatternResetListener implements android.view.View.OnClickListener {
	final DrawingPatternActivity activity;
	
	DrawingPatternResetListener(final DrawingPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showStage(activity.stageIdle);
	}

}
