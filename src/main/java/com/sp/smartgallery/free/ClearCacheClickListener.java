/*
 * On a dialog click, shows a progress dialog and starts a ClearCacheThread that receives this
 * listener and that dialog.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ClearCacheClickListener implements DialogInterface.OnClickListener
{

	ClearCacheClickListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The dialog is indeterminate and cannot be cancelled, so it stays until code dismisses
		// it.
		final ProgressDialog progressDialog = ProgressDialog.show(
				activity, null, activity.getString(R.string.dialog_msg_processing), true, false);

		new ClearCacheThread(this, progressDialog).start();
	}
	
	final PreferencesActivity activity;
	}
