/*
 * Opens another how-to-use screen with type 2, which HowToUseCloseListener never records a
 * preference for; the current screen is not finished and stays beneath it.
 */
package com.sp.smartgallery.free;

import android.content.Intent;
import android.view.View;

class HowToUseRestartListener implements View.OnClickListener {
	final HowToUseActivity activity;
	HowToUseRestartListener(HowToUseActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent it = new Intent(activity, HowToUseActivity.class);
		it.putExtra("EXTRA_HOW_TO_USE_TYPE", 2);
		activity.startActivity(it);
	}
}
