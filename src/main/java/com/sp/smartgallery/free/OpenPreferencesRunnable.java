/*
 * Opens PreferencesActivity for a result with request code 2, so GalleryActivity's result handling
 * can tell when the settings screen returns.
 */
package com.sp.smartgallery.free;

import android.content.Intent;

class OpenPreferencesRunnable implements Runnable {
	final GalleryActivity activity;
	OpenPreferencesRunnable(GalleryActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.startActivityForResult(new Intent(activity, PreferencesActivity.class), 2);
	}
}
