package com.sp.smartgallery.free;

import android.content.DialogInterface;

/**
 * Lets the dialog close without changing any setting.
 */
class CancelClickListener implements DialogInterface.OnClickListener
{

	CancelClickListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Do nothing
	}
	
	final PreferencesActivity activity;
	}
