/*
 * Runs in the background for PurchaseCheckService. It binds the store's billing service, waits for
 * the connection callback to fill billingService, and checks the saved purchase with
 * PremiumUpgradeActivity.hasPurchase. It then stops the service.
 */
package com.sp.smartgallery.free;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Binds the billing service and clears the saved purchase when the store no longer lists a
 * verified purchase of the saved product type. When the store can't be asked, the record stays.
 */
class CheckPurchaseTask extends AsyncTask<Void, Void, Void> {

	final PurchaseCheckService service;

	CheckPurchaseTask(PurchaseCheckService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!this.service.bindService(serviceIntent, this.service.serviceConnection, Context.BIND_AUTO_CREATE)) {
			// Binding failed, so nothing is checked; onPostExecute still stops the service.
			return null;
		}

		// the connection arrives on the main thread
		try {
			// Polls every 100 ms up to 300 times, so it waits about 30 s at most. If
			// billingService is still null, the saved record is kept.
			for (int i = 0; i < 300 && this.service.billingService == null; i++) {
				Thread.sleep(100);
			}
			if (this.service.billingService != null &&
					!PremiumUpgradeActivity.hasPurchase(this.service, this.service.billingService, this.service.purchaseInfo)) {
				this.service.clearPurchaseInfo();
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		this.service.stopSelf();
	}
}
