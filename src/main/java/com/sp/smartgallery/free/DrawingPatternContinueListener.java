/*
 * Continue button of the pattern screen. It shows the activity's confirm stage and then sets the
 * activity's registered flag.
 */
package com.sp.smartgallery.free;

import android.view.View;

class DrawingPatternContinueListener implements android.view.View.OnClickListener {
	final DrawingPatternActivity activity;
	
	DrawingPatternContinueListener(final DrawingPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The confirm stage is shown before registered is set, so showStage sees the old flag.
		activity.showStage(activity.stageIdleConfirm);
		activity.registered = true;
	}

}
