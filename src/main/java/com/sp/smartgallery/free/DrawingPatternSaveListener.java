/*
 * Save button handler that stores the drawn pattern, reports success to the caller and closes the
 * screen.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

class DrawingPatternSaveListener implements android.view.View.OnClickListener {
	final DrawingPatternActivity activity;
	
	DrawingPatternSaveListener(final DrawingPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The pattern is stored as its toString text under the pref_key_pattern key, and commit
		// writes synchronously before RESULT_OK is set.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(R.string.pref_key_pattern), activity.savedPattern.toString()).commit();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
