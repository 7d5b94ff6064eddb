/*
 * Passes the pending callback between the caller and this activity through a static field. request
 * stores it just before starting the activity, and onRequestPermissionsResult takes and clears it,
 * so only one request can be pending and a second call replaces the first one's callback. Only the
 * permissions that are not yet granted travel in the intent extra.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for runtime permissions on behalf of another activity and passes the answer to
 * a PermissionCallback. Request.with(activity).request(...) answers at once when all are already
 * granted; otherwise it starts this activity, which asks and then finishes.
 */
public class PermissionActivity extends Activity {

	/**
	 * Key of the string-array extra that carries the missing permissions from Request.request to
	 * onCreate.
	 */
	private static final String EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS";

	/**
	 * Static because a callback object cannot travel in an Intent; it lives outside any single
	 * activity instance and is cleared once used.
	 */
	private static PermissionHandler.PermissionCallback pendingCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Request code 0 is the only one this activity uses, so the result handler does not check
		// it.
		requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
	}

	/**
	 * A denied permission counts as permanently denied when the system no longer offers a
	 * rationale for it, which is the case after "don't ask again".
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The callback is taken and cleared before anything else, so it is answered at most once.
		PermissionHandler.PermissionCallback callback = pendingCallback;
		pendingCallback = null;
		// finish only schedules the close, so the loop below still runs and the callback is called
		// while this activity is on its way out.
		finish();
		List<String> denied = new ArrayList<String>();
		boolean permanentlyDenied = false;
		// Example: asking for READ and WRITE storage when WRITE is refused gives denied = [WRITE],
		// and permanentlyDenied becomes true if the system no longer offers a rationale for WRITE.
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
				if (!shouldShowRequestPermissionRationale(permissions[i])) {
					permanentlyDenied = true;
				}
			}
		}
		// With no callback stored, the result is dropped.
		if (callback != null) {
			if (denied.size() == 0) {
				callback.onAllGranted();
			} else {
				callback.onPermissionsDenied(denied.toArray(new String[denied.size()]), permanentlyDenied);
			}
		}
	}

	/**
	 * Entry point for callers: with captures the calling activity, and request checks the
	 * permissions and, if needed, hands off to PermissionActivity.
	 */
	public static class Request {

		private final Activity activity;

		private Request(Activity activity) {
			this.activity = activity;
		}

		public static Request with(Activity activity) {
			return new Request(activity);
		}

		/**
		 * Only the permissions that are still missing are asked for. When none are missing, the
		 * callback runs at once on the caller's thread and no activity starts.
		 */
		public void request(String[] permissions, PermissionHandler.PermissionCallback callback) {
			List<String> missing = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permissions[i]);
				}
			}
			if (missing.size() == 0) {
				callback.onAllGranted();
				return;
			}
			// Stored before startActivity so it is in place when the new activity's result
			// arrives.
			pendingCallback = callback;
			Intent intent = new Intent(activity, PermissionActivity.class);
			intent.putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[missing.size()]));
			activity.startActivity(intent);
		}
	}

	public static class PermissionHandler {

		/**
		 * onAllGranted means every permission that was asked for is granted. Otherwise
		 * onPermissionsDenied gets only the denied names, with permanentlyDenied true if any one
		 * of them can no longer be asked for.
		 */
		public interface PermissionCallback {
			void onAllGranted();

			void onPermissionsDenied(String[] permissions, boolean permanentlyDenied);
		}

		/**
		 * Names the denied permissions and offers the app's system settings, where they can still
		 * be granted.
		 */
		public static void showRationaleDialog(final Activity activity, String[] permissions) {
			StringBuilder message = new StringBuilder(activity.getString(R.string.permission_rationale_text));
			for (int i = 0; i < permissions.length; i++) {
				// Only the part after the last dot is shown, so android.permission.CAMERA appears
				// as CAMERA. A name with no dot appears whole, because lastIndexOf gives -1 and
				// substring starts at 0.
				message.append("\n").append(permissions[i].substring(permissions[i].lastIndexOf('.') + 1));
			}
			new AlertDialog.Builder(activity)
			.setTitle(R.string.dialog_title_notification)
			.setMessage(message)
			.setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The package URI opens this app's own details page in the system settings.
					activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", activity.getPackageName(), null)));
				}
			})
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();
		}
	}
}
