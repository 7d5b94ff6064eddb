/*
 * Binds the store's billing service by its action, with the package set to com.android.vending.
 * Once connected, BillingServiceConnection closes the loading dialog and runs the query.
 */
package com.sp.smartgallery.free;

import android.content.Context;
import android.content.Intent;

/**
 * Binds the store's billing service; the connection starts the query. A service that can't be
 * bound ends in the error dialog that closes the screen.
 */
class DelayedQueryRunnable implements Runnable {

	final PremiumUpgradeActivity activity;

	DelayedQueryRunnable(PremiumUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!this.activity.bindService(serviceIntent, this.activity.serviceConnection, Context.BIND_AUTO_CREATE)) {
			// On failure the loading dialog is closed here, because no connection callback will
			// come to close it.
			this.activity.progressDialog.dismiss();
			// true is passed here, where the purchase click handlers pass false.
			this.activity.showErrorDialog(true, "Billing service unavailable");
		}
	}
}
