/*
 * Starts the monthly purchase through the activity, which first looks up the product's item type.
 * Any exception from either call is shown in the error dialog with first argument false, unlike
 * the true used when a query failure closes the screen.
 */
package com.sp.smartgallery.free;

import android.view.View;

/**
 * Starts the store's purchase of premium_monthly (request 1000).
 */
class MonthlyPurchaseClickListener implements View.OnClickListener {

	final PremiumUpgradeActivity activity;

	MonthlyPurchaseClickListener(PremiumUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			this.activity.launchPurchase(this.activity.getItemType("premium_monthly"), "premium_monthly", 1000, "");
		} catch (Exception e) {
			this.activity.showErrorDialog(false, e.getMessage());
		}
	}
}
