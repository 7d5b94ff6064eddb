/*
 * Accepts every new folder style. Returning true lets the preference framework save the value, and
 * nothing else happens on change.
 */
package com.sp.smartgallery.free;

import android.preference.Preference;

class FolderStyleChangeListener implements Preference.OnPreferenceChangeListener
{

	FolderStyleChangeListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// The gallery reads the style when it is created, so the value is only stored.
		return true;
	}

	final PreferencesActivity activity;
	}
