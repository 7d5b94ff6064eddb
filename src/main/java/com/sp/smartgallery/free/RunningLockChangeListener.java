/*
 * Records that the running-lock setting changed: it sets the activity's own intent, carrying an
 * extra, as the OK result. It returns true so the preference stores the new value.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.preference.Preference;

class RunningLockChangeListener implements Preference.OnPreferenceChangeListener
{

	RunningLockChangeListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// The gallery reads the stored value again when this extra comes back.
		activity.setResult(Activity.RESULT_OK,
				activity.getIntent().putExtra("EXTRA_IS_CHANGED_RUNNING_LOCK", true));
		return true;
	}

	final PreferencesActivity activity;
	}
