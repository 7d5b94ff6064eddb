/*
 * On a click, looks up the item type of premium_lifetime and passes it with the product id to the
 * activity's purchase launcher. A failure shows a dialog.
 */
package com.sp.smartgallery.free;

import android.view.View;

/**
 * Starts the store's purchase of premium_lifetime (request 1002).
 */
class LifetimePurchaseClickListener implements View.OnClickListener {

	final PremiumUpgradeActivity activity;

	LifetimePurchaseClickListener(PremiumUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			this.activity.launchPurchase(this.activity.getItemType("premium_lifetime"), "premium_lifetime", 1002, "");
		} catch (Exception e) {
			// Exceptions from getItemType or launchPurchase are caught and shown with their
			// message. false is passed here, where DelayedQueryRunnable passes true.
			this.activity.showErrorDialog(false, e.getMessage());
		}
	}
}
