/*
 * Watches outgoing-call broadcasts. When the dialled number equals the saved dial-run number, it
 * opens GalleryActivity and stops the call from going through.
 */
package com.sp.smartgallery.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class DialRunReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		// Falls back to the default number resource when no number has been saved.
		String runNumber = PreferenceManager.getDefaultSharedPreferences(context).getString(
				context.getString(R.string.pref_key_dial_run_number), context.getString(R.string.default_dial_run_number));
		
		if (runNumber.equals(number)) {
			Intent galleryIntent = new Intent(context, GalleryActivity.class);
			// Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
			galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(galleryIntent);
			
			// Clearing the result data cancels the outgoing call, and abortBroadcast keeps
			// lower-priority receivers from seeing it.
			setResultData(null);
			intent.putExtra(Intent.EXTRA_PHONE_NUMBER, "");
			abortBroadcast();
		}
	}

}
