/*
 * Receives images or videos shared from other apps and hands them to the gallery's folder chooser.
 * onCreate collects the shared URIs, loadMediaItems turns them into MediaItem entries through the
 * content resolver, and GalleryActivity.showFolderChooser takes over with finish and cancel
 * listeners. If nothing usable is found, a toast is shown and the activity finishes.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class ShareProcessActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		
		List<Uri> uriList = new ArrayList<Uri>();
		
		// 确定是图片或影片 (0: 图片, 1: 影片)
		int mediaType = 0;
		
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri != null) {
					uriList.add(uri);
				}
			}
			else if (type.startsWith("video/")) {
				mediaType = 1;
				Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri != null) {
					uriList.add(uri);
				}
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (imageUris != null) {
					uriList.addAll(imageUris);
				}
			}
			else if (type.startsWith("video/")) {
				mediaType = 1;
				ArrayList<Uri> videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (videoUris != null) {
					uriList.addAll(videoUris);
				}
			}
		}
		
		// 从Uri中读入影像资料
		List<BaseEntry> mediaItemList =  loadMediaItems(uriList, mediaType);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The thumbnail cache preference defaults to true when unset.
		boolean pathCacheEnabled = preferences.getBoolean(getString(R.string.pref_key_thumbnail_cache_enable), true); 
		FolderChooseFinishListener onFolderChooseFinishListener = new FolderChooseFinishListener(this);
		FolderChooseCancelListener onFolderChooseCanceledListener = new FolderChooseCancelListener(this);
		
		if (mediaItemList.size() > 0) {
			GalleryActivity.showFolderChooser(this, mediaType, mediaItemList, new Handler(), pathCacheEnabled, onFolderChooseFinishListener, onFolderChooseCanceledListener);
		}
		else {
			Toast.makeText(this, R.string.toast_msg_error_share_hide, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * Queries each URI with the image or video projection chosen by menuType and builds one
	 * MediaItem per row. If the query fails with SQLiteException it retries without duration and
	 * leaves duration unset. A NullPointerException or IllegalArgumentException skips that URI,
	 * the latter with a toast.
	 */
	private List<BaseEntry> loadMediaItems(List<Uri> uriList, int menuType) {
		List<BaseEntry> itemList = new ArrayList<BaseEntry>();
		Cursor cursor = null;
		String[] PROJECTION_IMAGE = { "_id", "bucket_id", "bucket_display_name", "_data", "title", "datetaken", "mime_type" };
		String[] PROJECTION_VIDEO = { "_id", "bucket_id", "bucket_display_name", "_data", "_display_name", "title", "datetaken", "mime_type", "duration" };
		
		for (Uri uri : uriList) {
			boolean durationQueryFailed = false;
			try {
				cursor = getContentResolver().query(uri,
							(menuType == 0) ? PROJECTION_IMAGE : PROJECTION_VIDEO,
							null, null, null);
			} catch (SQLiteException e) { // duration字段查询错误
				durationQueryFailed = true;
				String[] tmpProjection = {"_id", "bucket_id", "bucket_display_name", "_data", "_display_name", "title", "datetaken", "mime_type"};
				cursor = getContentResolver().query(uri, tmpProjection, null, null, null);
			} catch (NullPointerException e) { // content provider もう現在なくした、クエリーしない
				cursor = null;
			} catch (IllegalArgumentException e) { // Bad bucket id
				Toast.makeText(this, R.string.toast_msg_bucket_id_error, Toast.LENGTH_LONG).show();
				cursor = null;
			}
			
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// A row missing a requested column makes getColumnIndex return -1 and the read
					// throw; the catch drops only that row.
					try {
						MediaItem mediaItem = new MediaItem();
						
						if (menuType == 0) {
							mediaItem.id = cursor.getLong(cursor.getColumnIndex("_id"));
							mediaItem.bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
							mediaItem.path = cursor.getString(cursor.getColumnIndex("_data"));
							mediaItem.bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
							mediaItem.title = cursor.getString(cursor.getColumnIndex("title"));
							mediaItem.dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
							mediaItem.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
						}
						else {
							mediaItem.id = cursor.getLong(cursor.getColumnIndex("_id"));
							mediaItem.bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
							mediaItem.path = cursor.getString(cursor.getColumnIndex("_data"));
							mediaItem.bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
							mediaItem.title = cursor.getString(cursor.getColumnIndex("title"));
							mediaItem.dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
							mediaItem.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
							if (!durationQueryFailed) {
								mediaItem.duration = cursor.getLong(cursor.getColumnIndex("duration"));
							}
						}
						itemList.add(mediaItem);
					} catch (Exception e) {} // 还是会发生counln -1
				}
				// Closed after each URI because the cursor variable is reused for the next query.
				cursor.close();
			}
		}
		
		return itemList;
	}
	
}
