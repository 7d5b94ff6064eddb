/*
 * Appends a price string to the lifetime purchase button's label. It runs as a Runnable because it
 * changes a view, which must be done on the UI thread.
 */
package com.sp.smartgallery.free;

/**
 * Shows the store's price of premium_lifetime on its button.
 */
class LifetimePriceRunnable implements Runnable {

	final PremiumUpgradeActivity activity;
	private final String price;

	LifetimePriceRunnable(PremiumUpgradeActivity activity, String price) {
		this.activity = activity;
		this.price = price;
	}

	@Override
	public void run() {
		// The price goes on a new line after the button's current text, so a second run would add
		// it again.
		this.activity.lifetimeButton.setText(this.activity.lifetimeButton.getText() + "\n" + this.price);
	}
}
