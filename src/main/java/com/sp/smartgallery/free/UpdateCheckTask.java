/*
 * Background check, at most once a day, for a newer app version. It reads the time of the last
 * saved check, fetches a version file over HTTP and compares the number with the installed
 * versionCode. When the served number is higher, it posts UpdateDialogRunnable to the activity's
 * handler. The check time is saved only after an HTTP 200 reply.
 */
package com.sp.smartgallery.free;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class UpdateCheckTask extends AsyncTask<Void, Void, Void> {
	private final SharedPreferences prefs;
	final GalleryActivity activity;

	UpdateCheckTask(GalleryActivity activity, SharedPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;
	}
	@Override
	protected Void doInBackground(Void... params) {
		// With no saved time, the default is exactly one day ago, so the first run checks at once;
		// 1000*60*60*24 is 86,400,000 ms.
		long lastTime = prefs.getLong(activity.getString(R.string.pref_key_update_check_time), System.currentTimeMillis() - (1000 * 60 * 60 * 24));
		long timeGap = System.currentTimeMillis() - lastTime;
		try {
			// 마지막 업데이트 체크후 일정 시간이 지났는지 검사
			if(timeGap >= 1000 * 60 * 60 * 24) {
				// The host comes from the smartgallery.update.host setting; updates.example is the default.
				HttpURLConnection conn = (HttpURLConnection)(new URL("http://" + System.getProperty("smartgallery.update.host", "updates.example") + "/gallery_free_ver")).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setUseCaches(false);
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String line = null;
					int newVer = 0;
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					// Each line is parsed and the last one wins; a line that is not a number
					// throws, which ends the task in the catch without saving the check time.
					while((line = reader.readLine()) != null)
						newVer = Integer.parseInt(line);
					reader.close();
					int currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
					if(newVer > currentVersion) {
						// The dialog is posted to the handler because doInBackground runs off the
						// UI thread.
						activity.handler.post(new UpdateDialogRunnable(this));
					}
					prefs.edit().putLong(activity.getString(R.string.pref_key_update_check_time), System.currentTimeMillis()).commit();
				}
				conn.disconnect();
			}
		} catch(Exception e) {}
		return null;
	}

}
