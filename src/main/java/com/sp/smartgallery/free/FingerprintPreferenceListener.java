/*
 * Guards turning on the fingerprint checkbox. When no fingerprint is registered, it refuses the
 * change and sends the user to register one. It uses the Spass SDK if that is usable, or otherwise
 * the system security settings on Android M and up.
 */
package com.sp.smartgallery.free;

import android.content.Intent;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;

import com.samsung.android.sdk.pass.SpassFingerprint;
import com.sp.smartgallery.locktype.LockScreen;

class FingerprintPreferenceListener implements Preference.OnPreferenceChangeListener
{

	FingerprintPreferenceListener(PreferencesActivity activity, CheckBoxPreference fingerprintPref)
	{
		this.activity = activity;
		this.preference = fingerprintPref;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object value)
	{
		// Turning the box off is always accepted.
		if ((Boolean) value)
		{
			LockScreen.FingerprintProbe probe = new LockScreen.FingerprintProbe(activity);
			if (!probe.fingerprintRegistered)
			{
				if (probe.spassUsable)
				{
					SpassFingerprint spass = new SpassFingerprint(activity);
					// FingerprintRegisterCallback ticks the box itself once registration finishes
					// with a finger present.
					spass.registerFinger(activity, new FingerprintRegisterCallback(this, spass, preference));
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
						// Uses request code 4. Below M nothing opens, but the change is still
						// refused.
						activity.startActivityForResult(intent, 4);
					}
				}

				// Returning false leaves the checkbox unchanged for now.
				return false;
			}
		}

		return true;
	}

	final PreferencesActivity activity;

	private final CheckBoxPreference preference;
	}
