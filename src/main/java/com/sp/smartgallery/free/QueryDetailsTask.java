/*
 * doInBackground runs on a worker thread: it returns the owned purchase type or null and records
 * the message of any exception. onPostExecute then picks one of three outcomes on the main thread:
 * error, save, or enabling the buttons.
 */
package com.sp.smartgallery.free;

import android.os.AsyncTask;

/**
 * Looks for an owned purchase and, when there is none, loads the product prices. An owned and
 * verified purchase is saved; any failure shows the error dialog that closes the screen.
 */
class QueryDetailsTask extends AsyncTask<Void, Void, String> {

	final PremiumUpgradeActivity activity;
	private String errorMessage;

	QueryDetailsTask(PremiumUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String purchaseType = PremiumUpgradeActivity.findPurchaseType(this.activity, this.activity.billingService);
			if (purchaseType == null) {
				// Prices are loaded only when nothing is owned; an exception here lands in the
				// same catch as one from the lookup.
				this.activity.queryProductDetails();
			}
			return purchaseType;
		} catch (Exception e) {
			// String.valueOf turns a null message into the text null, so errorMessage is non-null
			// after every exception and onPostExecute still takes the error branch.
			this.errorMessage = String.valueOf(e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String purchaseType) {
		// Anything thrown by dismiss is swallowed, so the outcome below still runs.
		try {
			this.activity.progressDialog.dismiss();
		} catch (Throwable e) {}

		if (this.errorMessage != null) {
			this.activity.showErrorDialog(true, this.errorMessage);
		}
		else if (purchaseType != null) {
			this.activity.savePurchaseInfo(purchaseType);
		}
		else {
			// Nothing is owned and nothing failed, so the buttons are enabled for a purchase.
			this.activity.setButtonsEnabled(true);
		}
	}
}
