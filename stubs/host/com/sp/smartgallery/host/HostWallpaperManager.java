package com.sp.smartgallery.host;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for the device's wallpaper service (WallpaperManager). Robolectric 4.18.1's own
 * wallpaper shadow names android.app.wallpaper.WallpaperDescription, which comes only with SDK 36,
 * so at SDK 35 the first use of WallpaperManager throws NoClassDefFoundError. This one replaces
 * it: setBitmap keeps the system wallpaper a run sets, and getDrawable gives it, or null when none
 * is set. Registered in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {

	/** Each run's wallpaper, by its application (Robolectric resets no custom shadow's statics). */
	private static final Map<Application, Bitmap> wallpapers = new WeakHashMap<Application, Bitmap>();

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
			wallpapers.put(RuntimeEnvironment.getApplication(), fullImage);
		}
		// Returns a fixed 1, where WallpaperManager returns the new wallpaper's id; the crop hint
		// and allowBackup are ignored, and a lock-screen-only call keeps nothing.
		return 1;
	}

	@Implementation
	protected Drawable getDrawable() {
		Application app = RuntimeEnvironment.getApplication();
		Bitmap wallpaper = wallpapers.get(app);
		return wallpaper == null ? null : new BitmapDrawable(app.getResources(), wallpaper);
	}
}
