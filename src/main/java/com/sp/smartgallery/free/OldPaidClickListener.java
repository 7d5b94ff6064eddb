/*
 * Shows a progress dialog and runs the paid-account lookup on a background thread. Back on the
 * main thread it dismisses the dialog and then either saves an in-app purchase or reports that
 * none was found.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

/**
 * Asks the licence server whether one of the device's accounts paid before. Only its yes saves
 * the purchase; otherwise the screen says no paid account was found.
 */
class OldPaidClickListener implements View.OnClickListener {

	final PremiumUpgradeActivity activity;

	OldPaidClickListener(PremiumUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Kept on the activity so onPostExecute can dismiss this same dialog; the final false
		// means the user cannot cancel it while the lookup runs.
		this.activity.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.please_wait), true, false);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return PremiumUpgradeActivity.hasPaidAccount(activity);
			}

			@Override
			protected void onPostExecute(Boolean paid) {
				activity.progressDialog.dismiss();
				// The lookup stays off the main thread because it asks the licence server.
				if (paid) {
					activity.savePurchaseInfo("inapp");
				}
				else {
					activity.showErrorDialog(false, "No paid account found");
				}
			}
		}.execute();
	}
}
