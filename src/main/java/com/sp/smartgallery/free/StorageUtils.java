/*
 * Builds the list of storage roots fresh on each call and derives every other answer from it: the
 * root that holds a path, and whether that root is other than the first. Several methods are
 * aliases that return the same results under other names.
 */
package com.sp.smartgallery.free;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage roots: index 0 is the primary external storage, followed by every other mounted volume
 * that the StorageManager lists. A path under any root after the first is on an SD card.
 */
public class StorageUtils {

	public static String[] getStoragePaths(Context context) {
		List<String> paths = new ArrayList<String>();
		// The primary root is added first on every Android version, so the array is never empty
		// and roots[0] can always be read.
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		// Below Android 11 the list holds only the primary root, and no path counts as being on an
		// SD card.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			for (StorageVolume volume : sm.getStorageVolumes()) {
				// getDirectory is null for a volume that is not mounted.
				File dir = volume.getDirectory();
				// contains skips a directory that is already listed, such as one equal to the
				// primary path.
				if (!volume.isPrimary() && dir != null && !paths.contains(dir.getAbsolutePath())) {
					paths.add(dir.getAbsolutePath());
				}
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	public static String[] getStorageDirs(Context context) {
		return getStoragePaths(context);
	}

	/**
	 * The root that holds path. A path under no known root (or null) gets the primary root.
	 */
	public static String getStorageRoot(Context context, String path) {
		String[] roots = getStoragePaths(context);
		if (path != null) {
			// Scans from the end down to index 1 and never tests index 0, which is the fallback.
			// Example: with roots [/storage/emulated/0, /storage/1234-ABCD],
			// /storage/1234-ABCD/DCIM/a.jpg matches the second root, but
			// /storage/1234-ABCDEF/a.jpg does not, because of the added slash.
			for (int i = roots.length - 1; i > 0; i--) {
				if (path.equals(roots[i]) || path.startsWith(roots[i] + "/")) {
					return roots[i];
				}
			}
		}
		return roots[0];
	}

	public static String getStoragePath(Context context, String path) {
		return getStorageRoot(context, path);
	}

	public static String getFolderPath(Context context, String path) {
		return getStorageRoot(context, path);
	}

	public static boolean isSdCardPath(Context context, String path) {
		// A null path is false before any lookup; otherwise a path is on an SD card when its root
		// differs from the primary root.
		return path != null && !getStorageRoot(context, path).equals(getStoragePaths(context)[0]);
	}

	public static boolean isOnSecondaryStorage(Context context, String path) {
		return isSdCardPath(context, path);
	}
}
