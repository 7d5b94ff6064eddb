/*
 * Starts PurchaseCheckService when the stored time of the last check is more than a day old, then
 * saves the current time under the same preference key. A missing key reads as 0, so on the first
 * run the service always starts.
 */
package com.sp.smartgallery.free;

import android.content.Intent;
import android.content.SharedPreferences;

class PurchaseCheckRunnable implements Runnable {
	
	final GalleryActivity activity;
	private final SharedPreferences preferences;
	
	PurchaseCheckRunnable(GalleryActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public void run() {
		long lastCheckTime = this.preferences.getLong(this.activity.getString(R.string.pref_key_purchase_check_time), 0);
		long currentTime = System.currentTimeMillis();
		
		// at most once a day
		if (currentTime - lastCheckTime > 86400000) {
			this.activity.startService(new Intent(this.activity, PurchaseCheckService.class));
			// commit writes synchronously, so the new time is stored before run returns.
			this.preferences.edit().putLong(this.activity.getString(R.string.pref_key_purchase_check_time), currentTime).commit();
		}
		
	}

}
