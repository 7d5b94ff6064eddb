/*
 * Close button handler of the how-to-use screen. If the screen's checkbox is ticked, it stores
 * false under the preference for that guide type; it then finishes the activity in every case.
 */
package com.sp.smartgallery.free;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

class HowToUseCloseListener implements View.OnClickListener {
	final HowToUseActivity activity;
	HowToUseCloseListener(HowToUseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final int type = activity.getIntent().getIntExtra("EXTRA_HOW_TO_USE_TYPE", 0);
		// Type 2 is the screen opened by HowToUseRestartListener; it saves nothing, and its
		// checkbox is never looked up.
		if(type != 2) {
			CheckBox cb = (CheckBox)activity.findViewById(R.id.how_to_use_checkbox);
			if(cb.isChecked()) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				// Type 0, which is also the default when the extra is missing, clears
				// pref_key_how_to_use; any other type except 2 clears pref_key_how_to_use_media.
				if(type == 0) {
					prefs.edit()
					.putBoolean(activity.getString(R.string.pref_key_how_to_use), false)
					.commit();
				} else {
					prefs.edit()
					.putBoolean(activity.getString(R.string.pref_key_how_to_use_media), false)
					.commit();
				}
			}
		}
		activity.finish();
	}
}
