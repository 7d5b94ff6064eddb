/*
 * Listens for the end of a Spass finger registration. It ticks the fingerprint checkbox, which the
 * change listener had refused, only if a finger is now registered.
 */
package com.sp.smartgallery.free;

import android.preference.CheckBoxPreference;

import com.samsung.android.sdk.pass.SpassFingerprint;

class FingerprintRegisterCallback implements SpassFingerprint.RegisterListener
{

	FingerprintRegisterCallback(FingerprintPreferenceListener listener, SpassFingerprint spass, CheckBoxPreference pref)
	{
		this.parent = listener;
		this.spass = spass;
		this.preference = pref;
	}

	@Override
	public void onFinished()
	{
		// If registration ends with no finger added, the box stays unchecked.
		if (spass.hasRegisteredFinger())
		{
			preference.setChecked(true);
		}
	}

	final FingerprintPreferenceListener parent;

	private final com.samsung.android.sdk.pass.SpassFingerprint spass;

	private final CheckBoxPreference preference;
	}
