/*
 * Ignores the intent's content: every broadcast it receives shows the gallery's SD card dialog, so
 * the filter it is registered with decides which events lead there.
 */
package com.sp.smartgallery.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Storage that goes away while the gallery runs is handled like storage missing at start: the
 * SD card dialog, whose OK ends the activity.
 */
class MediaUnmountReceiver extends BroadcastReceiver {

	final GalleryActivity activity;

	MediaUnmountReceiver(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.showSdCardDialog();
	}
}
