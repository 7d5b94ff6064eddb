package com.sp.smartgallery.host;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Host side of a device for the app under Robolectric, for the start command and for tests:
 * mounted external storage with media files on it, registered in the MediaStore stand-in, the
 * media scanner's answer to scan requests, and the manifest's permissions granted.
 *
 *   HostMedia.setUp();                                  // storage, provider, scanner, permissions
 *   File f = HostMedia.addImage("Pictures", "a.png", Color.RED);  // file + MediaStore row
 *   HostMedia.addVideo("Movies", "v.mp4", 3000);
 *   HostMedia.scan(existingFile);                       // row for a file already on storage
 */
public final class HostMedia {

	private HostMedia() {
	}

	/**
	 * Mounts external storage, registers the MediaStore stand-in and the media scanner's answer to
	 * the app's scan requests, and grants the permissions.
	 */
	public static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The device's media scanner: a file:// scan request gets the file its row.
		IntentFilter scanRequests = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanRequests.addDataScheme("file");
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				scan(new File(intent.getData().getPath()));
			}
		}, scanRequests, Context.RECEIVER_EXPORTED);
		grantManifestPermissions();
	}

	/** Grants every permission the manifest asks for, as the user would at install. */
	public static void grantManifestPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A directory under the emulated external storage, created if missing. */
	public static File dir(String relative) {
		File dir = new File(Environment.getExternalStorageDirectory(), relative);
		dir.mkdirs();
		return dir;
	}

	/** Writes a 64x48 one-colour PNG into the folder and registers it. */
	public static File addImage(String folder, String name, int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		File file = new File(dir(folder), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		scan(file);
		return file;
	}

	/** Writes a small file standing for a video of the given duration and registers it. */
	public static File addVideo(String folder, String name, long durationMs) {
		File file = new File(dir(folder), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[1024]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Uri uri = scan(file);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
		RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null);
		return file;
	}

	/** What the media scanner does for one file: a row in the images or video table. */
	public static Uri scan(File file) {
		String name = file.getName().toLowerCase();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		boolean video = ext.equals("mp4") || ext.equals("3gp") || ext.equals("mkv") || ext.equals("webm") || ext.equals("avi");
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.MIME_TYPE, (video? "video/" : "image/") + (ext.equals("jpg")? "jpeg" : ext));
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
		return RuntimeEnvironment.getApplication().getContentResolver().insert(video?
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Copies the pictures and videos under dir to external storage, as dir's name and its
	 * subfolders, and registers each.
	 */
	public static void addTree(File dir) {
		addTree(dir, dir.getName());
	}

	private static void addTree(File dir, String relative) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addTree(file, relative + "/" + file.getName());
			} else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp|mp4|3gp|mkv|webm|avi)")) {
				File copy = new File(dir(relative), file.getName());
				try {
					java.nio.file.Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				scan(copy);
			}
		}
	}

	/** Fills the storage with a few pictures in two folders and a few videos, when none are given. */
	public static void addSamples() {
		addImage("DCIM/Camera", "IMG_0001.png", Color.RED);
		addImage("DCIM/Camera", "IMG_0002.png", Color.GREEN);
		addImage("Pictures/Trip", "beach.png", Color.BLUE);
		addVideo("Movies", "clip.mp4", 3000);
	}
}
