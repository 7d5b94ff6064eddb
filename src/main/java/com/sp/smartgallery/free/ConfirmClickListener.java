/*
 * When the dialog is clicked, applies the lock type the preferences activity holds as pending,
 * whichever button was pressed.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener
{

	ConfirmClickListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.applyLockType(activity.pendingLockType);
	}
	
	final PreferencesActivity activity;
	}
