/*
 * Handles a dialog button in two steps. While any of the three text views or the check box is
 * hidden, a click reveals all four. Once all four are visible, the next click dismisses the
 * dialog. Before dismissing, it writes false under the given preference key if the box is checked
 * and keepPreference is false.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class DontShowAgainClickListener implements View.OnClickListener {
	
	private final CheckBox checkBox;
	private final boolean keepPreference;
	private final SharedPreferences preferences;
	private final String preferenceKey;
	private final AlertDialog dialog;
	
	private final TextView firstTextView;
	private final TextView secondTextView;
	private final TextView thirdTextView;
	
	DontShowAgainClickListener(final TextView tv1, final TextView tv2, final TextView tv3, final CheckBox checkBox, final boolean keepPreference, 
			final SharedPreferences preferences, final String preferenceKey, final AlertDialog dialog) {
		firstTextView = tv1;
		secondTextView = tv2;
		thirdTextView = tv3;
		
		this.checkBox = checkBox;
		this.keepPreference = keepPreference;
		this.preferences = preferences;
		this.preferenceKey = preferenceKey;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if ((firstTextView.getVisibility() == View.VISIBLE) && (secondTextView.getVisibility() == View.VISIBLE) && (thirdTextView.getVisibility() == View.VISIBLE)
				&& (checkBox.getVisibility() == View.VISIBLE)) {
			// With keepPreference true, the check box state is ignored and nothing is written.
			if (!this.keepPreference) {
				if (checkBox.isChecked())
					preferences.edit().putBoolean(preferenceKey, false).commit();
			}
			dialog.dismiss();
		} else {
			// Revealing all four makes the first branch's condition true on the next click.
			firstTextView.setVisibility(View.VISIBLE);
			secondTextView.setVisibility(View.VISIBLE);
			thirdTextView.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.VISIBLE);
		}
	}
}
