/*
 * RESULT_OK is set before finish so it goes back to the caller with the closing activity.
 */
package com.sp.smartgallery.free;

import android.app.Activity;

/**
 * Tells the settings screen that the purchase state changed, and closes the premium screen.
 */
class RefreshPurchaseStateRunnable implements Runnable {

	final PremiumUpgradeActivity activity;

	RefreshPurchaseStateRunnable(PremiumUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.finish();
	}
}
