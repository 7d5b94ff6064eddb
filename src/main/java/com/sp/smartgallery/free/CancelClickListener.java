package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Lets the dialog close without changing any setting. In the SD card access dialog it answers as
 * a refused picker does: denied, and that screen ends.
 */
class CancelClickListener implements DialogInterface.OnClickListener
{

	CancelClickListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (activity instanceof SdcardPermissionActivity) {
			((SdcardPermissionActivity) activity).onActivityResult(0, Activity.RESULT_CANCELED, null);
		}
	}
	
	final Activity activity;
	}
