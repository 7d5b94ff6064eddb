/*
 * On a click, looks up the item type of premium_annually and passes it with the product id to the
 * activity's purchase launcher. A failure shows a dialog.
 */
package com.sp.smartgallery.free;

import android.view.View;

/**
 * Starts the store's purchase of premium_annually (request 1001).
 */
class AnnualPurchaseClickListener implements View.OnClickListener {

	final PremiumUpgradeActivity activity;

	AnnualPurchaseClickListener(PremiumUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			this.activity.launchPurchase(this.activity.getItemType("premium_annually"), "premium_annually", 1001, "");
		} catch (Exception e) {
			// Exceptions from getItemType or launchPurchase are caught here and shown with their
			// message. false is passed here, where DelayedQueryRunnable passes true.
			this.activity.showErrorDialog(false, e.getMessage());
		}
	}
}
