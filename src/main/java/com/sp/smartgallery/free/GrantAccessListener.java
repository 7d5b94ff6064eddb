/*
 * OK button of the SD card permission dialog. It opens the system's folder picker so the user can
 * grant access. The user's choice comes back to the activity's onActivityResult with request code
 * 0.
 */
package com.sp.smartgallery.free;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * OK of the SD card access dialog: opens the system's document-tree picker, from Q on at the root
 * of the volume that holds the path. The answer comes back to onActivityResult with request code 0.
 */
class GrantAccessListener implements DialogInterface.OnClickListener {

	private final SdcardPermissionActivity activity;
	private final String path;

	GrantAccessListener(SdcardPermissionActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		// Below Q, and when the volume can't be found, the plain ACTION_OPEN_DOCUMENT_TREE intent
		// is used, and the picker starts wherever the system chooses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
			// getStorageVolume gives null for a path that no volume holds, and the plain intent is
			// then kept.
			StorageVolume volume = sm.getStorageVolume(new File(path));
			if (volume != null) {
				intent = volume.createOpenDocumentTreeIntent();
			}
		}
		try {
			// With no app to handle the intent, the exception is swallowed. The dialog still
			// closes, and no result reaches onActivityResult.
			activity.startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
		}
	}
}
