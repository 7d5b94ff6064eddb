/*
 * Matches the storage volume that holds a path against the app's persisted URI grants, so callers
 * can tell whether writing on that volume through a document tree is already allowed.
 */
package com.sp.smartgallery.free;

import android.content.Context;
import android.content.UriPermission;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Checks the document-tree grants that the app keeps (takePersistableUriPermission).
 */
class PermissionUtils {

	/**
	 * True when a kept write grant is on the root tree ("UUID:") of the volume that holds path.
	 */
	static boolean hasSdcardAccess(Context context, String path) {
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume volume = sm.getStorageVolume(new File(path));
		// A path on no known volume, or on a volume with no UUID, can never match a grant and
		// gives false.
		if (volume == null || volume.getUuid() == null) {
			return false;
		}
		for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
			// Example: for a volume with UUID 1234-ABCD only a tree whose document id is exactly
			// 1234-ABCD: counts; a grant on a subfolder such as 1234-ABCD:DCIM does not.
			if (permission.isWritePermission() && DocumentsContract.isTreeUri(permission.getUri())
					&& DocumentsContract.getTreeDocumentId(permission.getUri()).equals(volume.getUuid() + ":")) {
				return true;
			}
		}
		return false;
	}
}
