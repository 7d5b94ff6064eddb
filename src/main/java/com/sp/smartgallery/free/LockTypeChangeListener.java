/*
 * Takes over a change of lock type. It records the list's current value as pendingLockType and
 * passes the new value to applyLockType.
 */
package com.sp.smartgallery.free;

import android.preference.ListPreference;
import android.preference.Preference;

class LockTypeChangeListener implements Preference.OnPreferenceChangeListener
{

	LockTypeChangeListener(PreferencesActivity activity, ListPreference pref)
	{
		this.activity = activity;
		this.preference = pref;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue)
	{
		// The old type is kept so that No or a failed pattern drawing can go back to it.
		activity.pendingLockType = preference.getValue();
		// applyLockType stores the new value itself.
		activity.applyLockType((String) newValue);
		// false means the framework neither saves newValue nor updates the list preference on its
		// own.
		return false;
	}

	final PreferencesActivity activity;

	private final ListPreference preference;
	}
