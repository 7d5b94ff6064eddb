/*
 * Applies a confirmed hidden-mode change. It enables or disables this package's StartActivity
 * component, then ticks or clears the checkbox to match.
 */
package com.sp.smartgallery.free;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;

class HiddenModeConfirmListener implements DialogInterface.OnClickListener
{

	HiddenModeConfirmListener(HiddenModeChangeListener listener, Object value, CheckBoxPreference pref)
	{
		this.parent = listener;
		this.value = value;
		this.preference = pref;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Hidden mode on disables StartActivity, and off enables it again.
		int status = (Boolean) value ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED :
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

		// DONT_KILL_APP keeps the running app alive while the component state changes.
		parent.activity.getPackageManager()
				.setComponentEnabledSetting(new ComponentName(
								parent.activity.getPackageName(), StartActivity.class.getName()),
						status, PackageManager.DONT_KILL_APP);
		// Set by hand because HiddenModeChangeListener returned false.
		preference.setChecked((Boolean) value);
	}

	final HiddenModeChangeListener parent;

	private final Object value;

	private final CheckBoxPreference preference;
	}
