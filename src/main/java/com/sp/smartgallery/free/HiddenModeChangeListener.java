/*
 * Intercepts changes to the hidden-mode checkbox. It always refuses the direct change and shows a
 * notice dialog instead. The dialog's OK button applies the new value through
 * HiddenModeConfirmListener.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.TextView;

import com.sp.utils.DialogContentsBuilder;

class HiddenModeChangeListener implements Preference.OnPreferenceChangeListener
{

	HiddenModeChangeListener(PreferencesActivity activity, CheckBoxPreference preference)
	{
		this.activity = activity;
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Turning the mode on shows the on notice, and turning it off shows the off notice.
		int label = (Boolean) newValue ? R.string.dialog_msg_hidden_mode_on_notice :
				R.string.dialog_msg_hidden_mode_off_notice;
		DialogContentsBuilder layout = new DialogContentsBuilder(activity);
		TextView labelTV = new TextView(activity);
		labelTV.setText(label);
		labelTV.setTextColor(Color.WHITE);
		labelTV.setPadding(8, 8, 8, 8);
		layout.addContent(labelTV);

		// Cancel has no listener, so dismissing leaves both the checkbox and the StartActivity
		// component as they were.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_title_notification)
				.setView(layout.getContents())
				.setPositiveButton(R.string.dialog_ok,
						new HiddenModeConfirmListener(this, newValue, this.preference))
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();

		// Returning false keeps the old value; the confirm listener sets the new one by hand.
		return false;
	}
	
	final PreferencesActivity activity;
	
	private final CheckBoxPreference preference;
	}
