/*
 * Opens the pattern drawing screen when the user accepts the prompt, and PreferencesActivity
 * receives the result under request code 2.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.content.Intent;

class PatternDrawYesListener implements DialogInterface.OnClickListener
{

	PatternDrawYesListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Request 2: onActivityResult goes back to the old type when no pattern was saved.
		activity.startActivityForResult(new Intent(activity, DrawingPatternActivity.class), 2);
	}

	final PreferencesActivity activity;
	}
