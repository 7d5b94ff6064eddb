/*
 * Asks the user for write access to removable storage and reports the outcome through a shared
 * handler. A caller passes a path and callback to ResultHandler.checkAccess, which from M onward,
 * lacking access, starts this activity with the path in "EXTRA_PATH". The activity opens the
 * volume access screen on N through P, or a dialog otherwise, then posts message 1 (granted) or 2
 * (denied) to the singleton handler, which calls the stored callback. Only one callback is held,
 * so a newer checkAccess call replaces a pending one.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.WindowManager;

import java.io.File;
import java.util.List;

public class SdcardPermissionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window takes no touches; it only hosts the dialog or the system access request.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		try {
			// Where locking is refused the exception is dropped and the request goes on unlocked.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		} catch (IllegalStateException ex) {
		}

		final Intent intent = getIntent();
		String requestedPath = intent.getStringExtra("EXTRA_PATH");
		requestSdcardAccess(requestedPath);

	}

	public void requestSdcardAccess(String requestedPath) {
		// createAccessIntent with a null directory asks for the whole volume that holds the path.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)) {
			File file = new File(requestedPath);
			StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			StorageVolume volume = sm.getStorageVolume(file);
			Intent intent = volume.createAccessIntent(null);
			if (intent != null) {
				try {
					startActivityForResult(intent, 0);
					return;
				} catch (ActivityNotFoundException e) {
				}
			}
			// No access screen to ask: the request is denied and this screen ends.
			ResultHandler.getInstance(this).sendEmptyMessage(2);
			finishSilently();
		} else {
			// Because the dialog is not cancelable, back cannot dismiss it; one of the two button
			// listeners, given this activity and the path, must handle the outcome.
			new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
					.setTitle(R.string.allow_access_sdcard_title)
					.setMessage(R.string.allow_access_sdcard_msg)
					.setPositiveButton(R.string.dialog_ok, new GrantAccessListener(this, requestedPath))
					.setNegativeButton(R.string.dialog_cancel,
							new CancelClickListener(this))
					.setCancelable(false).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Code 0 matches the request above; any other code finishes the screen without posting a
		// result.
		if (requestCode == 0) {
			boolean isPermitted = false;
			if (resultCode == Activity.RESULT_OK && resultData != null && resultData.getData() != null) {
				Uri treeUri = resultData.getData();
				grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
				// Persisting the grant keeps tree access across restarts.
				getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

				// double check if it is okay
				List<String> sdcardPaths = SdcardPathFinder.getInstance(this).getSdcardPaths(this);
				// An empty path list leaves isPermitted false, so even a granted tree is reported
				// as denied.
				if (sdcardPaths.size() >= 1) {
					String testPath = sdcardPaths.get(0);
					isPermitted = PermissionUtils.hasSdcardAccess(this, testPath);
				}
			}

			if (isPermitted) {
				ResultHandler.getInstance(this).sendEmptyMessage(1);
			} else {
				ResultHandler.getInstance(this).sendEmptyMessage(2);
			}
		}
		finishSilently();
	}

	/**
	 * overridePendingTransition(0, 0) removes the closing animation.
	 */
	final void finishSilently() {
		finish();
		overridePendingTransition(0, 0);
	}

	public static class ResultHandler extends Handler {
		private Context context;

		/**
		 * The first context given is kept; later getInstance calls ignore theirs.
		 */
		private static ResultHandler instance;
		public static ResultHandler getInstance(Context context) {
			if (instance == null) {
				instance = new ResultHandler(context);
			}
			return instance;
		}

		public ResultHandler(Context context) {
			this.context = context;
		}

		private ResultCallback callback;

		/**
		 * A null path denies at once without storing the callback. Below KITKAT access is granted,
		 * from KITKAT to below M denied; from M the user is asked only when hasSdcardAccess fails,
		 * with the answer arriving later in handleMessage.
		 */
		public void checkAccess(String inputPath, ResultCallback callback) {
			if (inputPath == null) {
				if (callback != null) {
					callback.onAccessDenied();
				}
				return;
			}
			this.callback = callback;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				this.callback.onAccessGranted();
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				this.callback.onAccessDenied();
			} else if (!PermissionUtils.hasSdcardAccess(context, inputPath)) {
				Intent intent = new Intent(context, SdcardPermissionActivity.class);
				intent.putExtra("EXTRA_PATH", inputPath);
				context.startActivity(intent);
			} else {
				this.callback.onAccessGranted();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (callback != null) {
				// The callback is not cleared, so each later message calls it again; codes other
				// than 1 and 2 are ignored.
				switch (msg.what) {
				case 1:
					callback.onAccessGranted();
					break;
				case 2:
					callback.onAccessDenied();
					break;
				}
			}
		}

		public interface ResultCallback {
			public void onAccessGranted();
			public void onAccessDenied();
		}

	}
}
