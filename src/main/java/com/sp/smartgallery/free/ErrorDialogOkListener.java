/*
 * OK button of the premium screen's error dialog. When finishOnOk is true it finishes the
 * activity; when it is false, pressing OK only closes the dialog.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {

	final PremiumUpgradeActivity activity;
	private final boolean finishOnOk;

	ErrorDialogOkListener(PremiumUpgradeActivity activity, boolean finishOnOk) {
		this.activity = activity;
		this.finishOnOk = finishOnOk;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.finishOnOk) {
			this.activity.finish();
		}
	}
}
