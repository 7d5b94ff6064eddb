package com.sp.smartgallery.free;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.sp.smartgallery.free.adapter.BaseFolderAdapter;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fills each entry that is not private with its cover thumbnail, reusing cached lists per bucket.
 * The adapter is notified after each entry.
 */
class ThumbnailLoaderThread extends Thread {
	final GalleryActivity.BitmapCache loaderState;
	private final int mode;
	private final List buckets;
	private final Handler handler;
	private final BaseFolderAdapter adapter;
	ThumbnailLoaderThread(GalleryActivity.BitmapCache loaderState, int mode, List buckets, Handler handler, BaseFolderAdapter adapter) {
		this.loaderState = loaderState;
		this.mode = mode;
		this.buckets = buckets;
		this.handler = handler;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		// Set at the start; if running is cleared meanwhile, the loop stops after the current
		// entry.
		loaderState.running = true;
		HashMap cacheMap;
		Uri uri;
		if(mode == 0) {
			cacheMap = loaderState.imageBitmaps;
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else {
			cacheMap = loaderState.videoBitmaps;
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}
		for(int i = 0; i < buckets.size(); i++) {
			CacheEntry ce = (CacheEntry)buckets.get(i);
			if(ce.isPrivate)
				continue;
			String where;
			// bucketId is used in the query and as the cache map key.
			if(mode == 0) {
				where = MediaStore.Images.Media.BUCKET_ID + "=" + ce.bucketId;
			} else {
				where = MediaStore.Video.Media.BUCKET_ID + "=" + ce.bucketId;
			}
			List bitmaps = (List)cacheMap.get(ce.bucketId);
			if(bitmaps == null) {
				bitmaps = new ArrayList();
				String[] cols = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, };
				// The Camera folder sorts newest first; every other folder sorts oldest first.
				String tmpOrderBy = ce.name != null && ce.name.equals("Camera") ? MediaStore.Images.Media.DATE_TAKEN + " DESC" : MediaStore.Images.Media.DATE_TAKEN;
				Cursor c = loaderState.activity.getContentResolver().query(uri, cols, where, null, tmpOrderBy);
				if(c == null)
					continue;
				while(c.moveToNext()) {
					// At most one thumbnail is made per bucket, so ce.thumbnails must hold at least
					// one slot.
					if(bitmaps.size() == 1)
						break;
					MediaItem item = new MediaItem();
					item.id = c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID));
					item.path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
					// The thumbnail kind follows the screen size.
					boolean largeScreen = GalleryActivity.isLargeScreen(loaderState.activity);
					try {
						// A thumbnail that runs out of memory is skipped; the empty list is still
						// cached.
						bitmaps.add(GalleryActivity.loadThumbnail(loaderState.activity, mode, item, true, largeScreen));
					} catch(OutOfMemoryError e) { }
				}
				c.close();
				cacheMap.put(ce.bucketId, bitmaps);
				for(int j = 0; j < bitmaps.size(); j++) {
					ce.thumbnails[j] = (Bitmap)bitmaps.get(j);
				}
			} else {
				// A cached list is copied only up to the length of the entry's array.
				for(int j = 0; j < bitmaps.size(); j++) {
					if(j < ce.thumbnails.length)
						ce.thumbnails[j] = (Bitmap)bitmaps.get(j);
				}
			}
			handler.post(new AdapterNotifyRunnable(this, this.adapter));
			if(!loaderState.running)
				break;
		}
	}
}
