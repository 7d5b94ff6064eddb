package com.sp.smartgallery.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's MediaStore provider (authority "media"), which Robolectric lacks.
 * The images and video tables live in SQLite. Like the platform's provider it wraps the caller's
 * selection in parentheses, fills _display_name, title, bucket_id (the lower-cased parent path's
 * hashCode), bucket_display_name and _size from _data on insert and update, and serves the file
 * of a row (openFile), which ContentResolver.loadThumbnail decodes for MediaStore thumbnails.
 */
public class MediaStoreProvider extends ContentProvider {

	/** The last run's database, closed when the next provider starts rather than by the GC. */
	private static SQLiteOpenHelper previous;

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		if (previous != null) {
			previous.close();
		}
		helper = new SQLiteOpenHelper(getContext(), "host_media.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				String columns = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
						+ " _display_name TEXT, title TEXT, mime_type TEXT, date_added INTEGER,"
						+ " date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER,"
						+ " bucket_display_name TEXT, orientation INTEGER DEFAULT 0, width INTEGER,"
						+ " height INTEGER, duration INTEGER)";
				db.execSQL("CREATE TABLE images" + columns);
				db.execSQL("CREATE TABLE video" + columns);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		previous = helper;
		return true;
	}

	/** content://media/external/images/media[/id] -> images, .../video/media[/id] -> video. */
	private static String table(Uri uri) {
		// Only the images and video media collections and their items are recognised, and any
		// other Uri throws IllegalArgumentException, whereas the platform's provider also serves
		// audio and the files table.
		List<String> segments = uri.getPathSegments();
		if (segments.size() >= 3 && "media".equals(segments.get(2))) {
			if ("images".equals(segments.get(1))) {
				return "images";
			}
			if ("video".equals(segments.get(1))) {
				return "video";
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/** The caller's selection in parentheses, ANDed with the row id of an item Uri. */
	private static String where(Uri uri, String selection, List<String> args, String[] selectionArgs) {
		String where = selection == null || selection.length() == 0? null : "(" + selection + ")";
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				args.add(arg);
			}
		}
		if (uri.getPathSegments().size() == 4) {
			where = (where == null? "" : where + " AND ") + "_id=?";
			args.add(uri.getLastPathSegment());
		}
		return where;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, args, selectionArgs);
		// No caller permission is checked here, so every row is returned, unlike the platform
		// provider, which limits what a caller sees by its media permissions.
		String sql = "SELECT " + (projection == null? "*" : String.join(", ", projection))
				+ " FROM " + table(uri) + (where == null? "" : " WHERE " + where)
				+ (sortOrder == null? "" : " ORDER BY " + sortOrder);
		Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args.toArray(new String[args.size()]));
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/** Derives the columns the platform fills from the file path. */
	private static void fillFromPath(ContentValues values) {
		String path = values.getAsString("_data");
		if (path == null) {
			return;
		}
		File file = new File(path);
		String name = file.getName();
		values.put("_display_name", name);
		if (!values.containsKey("title")) {
			values.put("title", name.lastIndexOf('.') > 0? name.substring(0, name.lastIndexOf('.')) : name);
		}
		String parent = file.getParent();
		values.put("bucket_id", parent == null? 0 : parent.toLowerCase().hashCode());
		values.put("bucket_display_name", file.getParentFile() == null? "" : file.getParentFile().getName());
		values.put("_size", file.length());
		values.put("date_modified", file.lastModified() / 1000);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		fillFromPath(row);
		row.put("date_added", System.currentTimeMillis() / 1000);
		long id = helper.getWritableDatabase().insert(table(uri), null, row);
		if (id == -1) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		ContentValues row = new ContentValues(values);
		fillFromPath(row);
		int count = helper.getWritableDatabase().update(table(uri), row,
				where(uri, selection, args, selectionArgs), args.toArray(new String[args.size()]));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Like the platform's provider, deleting a row deletes its file.
		Cursor cursor = query(uri, new String[] {"_data"}, selection, selectionArgs, null);
		while (cursor.moveToNext()) {
			new File(cursor.getString(0)).delete();
		}
		cursor.close();
		List<String> args = new ArrayList<String>();
		int count = helper.getWritableDatabase().delete(table(uri),
				where(uri, selection, args, selectionArgs), args.toArray(new String[args.size()]));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		// Gives the mime_type of the first matching row even for a collection Uri, where the
		// platform answers vnd.android.cursor.dir/image or vnd.android.cursor.dir/video; an empty
		// table gives null.
		Cursor cursor = query(uri, new String[] {"mime_type"}, null, null, null);
		if (cursor.moveToFirst()) {
			type = cursor.getString(0);
		}
		cursor.close();
		return type;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = null;
		Cursor cursor = query(uri, new String[] {"_data"}, null, null, null);
		if (cursor.moveToFirst()) {
			path = cursor.getString(0);
		}
		cursor.close();
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}
}
