/*
 * Appends the price to the monthly button's current label on a new line, so the button keeps its
 * own text above the price.
 */
package com.sp.smartgallery.free;

/**
 * Shows the store's price of premium_monthly on its button.
 */
class MonthlyPriceRunnable implements Runnable {

	final PremiumUpgradeActivity activity;
	private final String price;

	MonthlyPriceRunnable(PremiumUpgradeActivity activity, String price) {
		this.activity = activity;
		this.price = price;
	}

	@Override
	public void run() {
		this.activity.monthlyButton.setText(this.activity.monthlyButton.getText() + "\n" + this.price);
	}
}
