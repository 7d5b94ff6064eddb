/*
 * Checks the purchase on a background thread, using the purchase data, its signature and this
 * package's name. It then dismisses the activity's progress dialog on the main thread and either
 * saves the purchase or reports the failure.
 */
package com.sp.smartgallery.free;

import android.os.AsyncTask;

/**
 * Has the licence server verify a completed purchase. Only a verified purchase is saved, under
 * its product type.
 */
class VerifyPurchaseTask extends AsyncTask<Void, Void, Boolean> {

	final PremiumUpgradeActivity activity;
	private final String purchaseData;
	private final String dataSignature;
	private final String productId;

	VerifyPurchaseTask(PremiumUpgradeActivity activity, String purchaseData, String dataSignature, String productId) {
		this.activity = activity;
		this.purchaseData = purchaseData;
		this.dataSignature = dataSignature;
		this.productId = productId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return PremiumUpgradeActivity.verifyPurchase(this.purchaseData, this.dataSignature, this.activity.getPackageName(), true);
	}

	@Override
	protected void onPostExecute(Boolean verified) {
		this.activity.progressDialog.dismiss();
		// verified is unboxed here, so verifyPurchase must return a non-null Boolean.
		if (verified) {
			// The item type comes from the product id, so a monthly product is saved under its own
			// type rather than the fixed inapp used for old paid accounts.
			this.activity.savePurchaseInfo(this.activity.getItemType(this.productId));
		}
		else {
			this.activity.showErrorDialog(false, "Purchase not verified");
		}
	}
}
