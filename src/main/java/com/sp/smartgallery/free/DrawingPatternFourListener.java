package com.sp.smartgallery.free;

import android.view.View;

class DrawingPatternFourListener implements android.view.View.OnClickListener {
	final DrawingPatternActivity activity;
	
	DrawingPatternFourListener(final DrawingPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Stage 4 is shown before registered is set, so showStage sees the old flag.
		activity.showStage(4);
		activity.registered = true;
	}

}
