/*
 * Provides one shared instance whose only job is to list removable, mounted volumes. Below Android
 * 11 (API 30) the list is always empty, because StorageVolume.getDirectory exists only from that
 * level.
 */
package com.sp.smartgallery.free;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the roots of the mounted removable volumes (SD cards) that the StorageManager lists.
 */
class SdcardPathFinder {

	private static SdcardPathFinder instance;

	static SdcardPathFinder getInstance(Context context) {
		if (instance == null) {
			instance = new SdcardPathFinder();
		}
		return instance;
	}

	List<String> getSdcardPaths(Context context) {
		List<String> paths = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			for (StorageVolume volume : sm.getStorageVolumes()) {
				// getDirectory is null for a volume that is not mounted.
				File dir = volume.getDirectory();
				// isRemovable leaves out the primary storage and other built-in volumes. Each
				// entry is an absolute root such as /storage/1234-ABCD.
				if (volume.isRemovable() && dir != null) {
					paths.add(dir.getAbsolutePath());
				}
			}
		}
		return paths;
	}
}
