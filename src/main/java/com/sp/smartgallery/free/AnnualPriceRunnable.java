/*
 * Appends a price string to the annual purchase button's label. It runs as a Runnable because it
 * changes a view, which must be done on the UI thread.
 */
package com.sp.smartgallery.free;

/**
 * Shows the store's price of premium_annually on its button.
 */
class AnnualPriceRunnable implements Runnable {

	final PremiumUpgradeActivity activity;
	private final String price;

	AnnualPriceRunnable(PremiumUpgradeActivity activity, String price) {
		this.activity = activity;
		this.price = price;
	}

	@Override
	public void run() {
		// The price goes on a new line after whatever text the button already shows, so running
		// this twice would show the price twice.
		this.activity.annuallyButton.setText(this.activity.annuallyButton.getText() + "\n" + this.price);
	}
}
