/*
 * Refreshes the dial-run-number summary with the new string value and accepts the change by
 * returning true.
 */
package com.sp.smartgallery.free;

import android.preference.Preference;

class PreferenceValueListener implements Preference.OnPreferenceChangeListener
{

	PreferenceValueListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue)
	{
		activity.setDialRunNumberSummary((String) newValue);
		return true;
	}
	
	final PreferencesActivity activity;
	}
