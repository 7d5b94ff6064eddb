/*
 * Collects static helpers for the gallery: formatting of error codes, file names and extensions,
 * file copying, lookups of images in the platform media store and in the app's private_image
 * table, the hidden-media notice dialog, and conversion of paths to file or content URIs. The
 * lookups build their SQL selections by hand, doubling single quotes in the path, and read only
 * the first matching row. The notice dialog wires HtmlImageGetter, LockNoticeAnimator and the
 * dialog button listeners together, and its do-not-show choice lives in the default shared
 * preferences.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sp.smartgallery.free.cache.MediaItem;
import com.sp.smartgallery.free.database.GalleryDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Iterator;

public class MediaUtils {
	private static String[] ALPHABET = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n",
		"o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};

	private static String[] SHIFTED_ALPHABET = {
		"x", "y", "z", 
		"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n",
		"o", "p", "q", "r", "s", "t", "u", "v", "w"};
	

	
	/**
	 * Joins the codes as "(ErrorCode : 3, 7)" in the set's iteration order, or returns "" for an
	 * empty set; a null set throws NullPointerException at size().
	 */
	public static String formatErrorCodes(HashSet<Integer> errorCodes)
	{
		String str = "";
		
		if (errorCodes.size() > 0) {
			str = "(ErrorCode : ";
			
			Iterator<Integer> i = errorCodes.iterator();
			while(i.hasNext()) {
				Integer e = i.next();
				// The separator is added only while another code follows, so no trailing comma
				// appears.
				str += e + (i.hasNext() ? ", " : "");
			}
			
			str += ")";
		}
		
		return str;
	}

	/**
	 * Takes the text after the last dot, lowercased: "Photo.JPG" gives "jpg". With no dot,
	 * lastIndexOf is -1, so the whole name comes back lowercased; a null name fails inside the try
	 * and gives "".
	 */
	public static String getLowerExtension(String fileName) {
		String ext = "";
		try {
			ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		} catch (Exception e) {}
		
		return ext;
	}
	
	public static String getLowerSuffix(String fileName) {
		String ext = "";
		try {
			ext = fileName.substring(fileName.lastIndexOf("a") + 1, fileName.length()).toLowerCase();
		} catch (Exception e) {}
		
		return ext;
	}

	/**
	 * Returns 0 when query yields no cursor.
	 */
	public static int countRows(Context c, String tableName) {
		// A new GalleryDatabase is opened on every call and closed on both return paths, together
		// with the cursor when there is one.
		GalleryDatabase db = new GalleryDatabase(c);
		// All-null arguments select every row and column, so getCount is the table's row count.
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);

		int count = 0;
		
		if (cursor == null) {
			db.close();
			return count;
		}

		count = cursor.getCount();
		cursor.close();
		db.close();
		
		return count;
	}

	/**
	 * Shows the notice only if the user has not turned it off.
	 */
	public static void showLockNotice(final Context context) {
		showLockNotice(context, false);
	}

	/**
	 * Builds and shows the hidden-media notice. Unless firstTime is true, nothing is shown when
	 * the preference stored under pref_key_hidden_media_notice is false; it defaults to true. Each
	 * of the four message lines gets an icon through HtmlImageGetter, LockNoticeAnimator fades in
	 * lines two to four with the checkbox, and the OK button is wired to
	 * DontShowAgainClickListener after the dialog appears.
	 */
	public static void showLockNotice(final Context context, boolean firstTime) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final String prefKey = context.getString(R.string.pref_key_hidden_media_notice);
		
		boolean showNotice = sp.getBoolean(prefKey, true);
		
		// firstTime bypasses the stored preference, so the notice appears even after the user
		// chose not to see it again.
		if (!firstTime && !showNotice)
			return;
		
		// The Handler binds to the calling thread's looper, so this method must run on a thread
		// that has one, normally the main thread.
		final Handler handler = new Handler();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.lock_notice_dialog, null);

		final HtmlImageGetter imgGetter = new HtmlImageGetter(context);
		
		TextView msgText = (TextView)layout.findViewById(R.id.lock_notice_msg_text);
		// Each img tag names a source that HtmlImageGetter maps to an icon placed before the
		// localized text.
		msgText.setText(Html.fromHtml("<img src='clean'> " + context.getString(R.string.lock_notice_clean_app), imgGetter, null));
		
		final TextView msgText2 = (TextView)layout.findViewById(R.id.lock_notice_msg_text2);
		msgText2.setText(Html.fromHtml("<img src='format'> " + context.getString(R.string.lock_notice_format), imgGetter, null));	

		final TextView msgText3 = (TextView)layout.findViewById(R.id.lock_notice_msg_text3);
		msgText3.setText(Html.fromHtml("<img src='uninstall'> " + context.getString(R.string.lock_notice_uninstall), imgGetter, null));	

		final TextView msgText4 = (TextView)layout.findViewById(R.id.lock_notice_msg_text4);
		msgText4.setText(Html.fromHtml("<img src='backup'> " + context.getString(R.string.lock_notice_backup), imgGetter, null));	
		
		final CheckBox doNotShowCheck = (CheckBox)layout.findViewById(R.id.do_not_show_check);
		
		// On the first showing every line appears without waiting; otherwise the first animated
		// line waits 4000 ms and each following line another 4000 ms.
		long delay = firstTime ? 0 : 4000;
		
		// The animator's first text is msgText2, so the first message line is not part of the fade
		// sequence.
		handler.postDelayed(new LockNoticeAnimator(context, msgText2, handler, delay, msgText3, msgText4,
				doNotShowCheck), delay);
		
		try {
			AlertDialog alert = new AlertDialog.Builder(context)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.dialog_title_notification)
			.setView(layout)
			.setPositiveButton(R.string.dialog_ok, new NoOpClickListener()).create();

			// show must come first, because getButton returns the positive button only once the
			// dialog has been shown.
			alert.show();

			// Setting the button's own View listener replaces the dialog's default handling, so
			// the dialog no longer closes itself on OK; the alert is passed along so the new
			// listener has it.
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DontShowAgainClickListener(msgText2, msgText3,
					msgText4, doNotShowCheck, firstTime, sp, prefKey, alert));
		}
		catch (Exception e) {
			
		}
	}

	/**
	 * Copies src to dst through file channels; returns false when either file cannot be opened or
	 * the transfer throws an IOException, and true otherwise.
	 */
	public static boolean copyFile(String src, String dst) {

		FileInputStream fis;
		try {
			fis = new FileInputStream(src);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		FileOutputStream fos;
		try {
			// Opening dst this way creates the file or truncates an existing one.
			fos = new FileOutputStream(dst);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The input stream is already open at this point, so it is closed before returning.
			try {
				fis.close();
			} catch (IOException e2) {
			}
			return false;
		}

		FileChannel inChannel = fis.getChannel();
		FileChannel outChannel = fos.getChannel();
		boolean success = true;
		// Both streams, and with them their channels, are closed on every path.
		try (fis; fos) {
			inChannel.transferTo(0, inChannel.size(),
					outChannel);
			outChannel.close();
			inChannel.close();
			fos.close();
			fis.close();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Strips the final extension from the file-name part of a path: "/a/b/photo.tar.gz" gives
	 * "photo.tar". The pattern needs at least one character after the dot, so "name." stays as it
	 * is while ".hidden" becomes ""; null gives "".
	 */
	public static String getFileNameWithoutExt(String path) {
		return path == null ? "" : 
			new File(path).getName().replaceFirst("[.][^.]+$", "");
	}
	
	/**
	 * Returns the media-store _ID of the external image whose DATA column equals path, or -9999999
	 * when path is null or no row matches.
	 */
	public static long findMediaIdByPath(Context c, String path) {
		if(path == null) {
			return -9999999;
		}

		// Single quotes are doubled because the path is spliced into a quoted SQL literal:
		// "it's.jpg" becomes "it''s.jpg".
		path = path.replaceAll("'", "''");
		
		final String[] projection = new String[] { Images.Media._ID };
		final String selection = Images.Media.DATA + "='" + path + "'";
		final String sortOrder = null;
		Cursor cursor = c.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				projection, selection, null, sortOrder);

		long id = -9999999;
		if(cursor != null && cursor.moveToFirst()) {
			id = cursor.getLong(cursor.getColumnIndex(Images.Media._ID));
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return id;
	}

	/**
	 * Returns the media-store details of the image at path, or null when the query gives no cursor
	 * or no row. Unlike findMediaIdByPath, a null path throws NullPointerException at replaceAll.
	 */
	public static MediaItem getMediaInfoByPath(Context c, String path) {
		path = path.replaceAll("'", "''");
		
		final String[] projection = new String[] { Images.Media._ID, 
				Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME,
				Images.Media.DATA, Images.Media.TITLE, Images.Media.DATE_TAKEN,
				Images.Media.MIME_TYPE};
		
		final String selection = Images.Media.DATA + "='" + path + "'";
		final String sortOrder = null;
		Cursor cursor = c.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				projection, selection, null, sortOrder);

		MediaItem res = null;
		if(cursor != null) {
			if(cursor.moveToNext()) {
				res = new MediaItem();
				res.id = cursor.getLong(cursor.getColumnIndex(Images.Media._ID));
				res.bucketId = cursor.getLong(cursor.getColumnIndex(Images.Media.BUCKET_ID));
				res.path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));

				res.bucketName = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME));
				res.title = cursor.getString(cursor.getColumnIndex(Images.Media.TITLE));
				res.dateTaken = cursor.getLong(cursor.getColumnIndex(Images.Media.DATE_TAKEN));
				res.mimeType = cursor.getString(cursor.getColumnIndex(Images.Media.MIME_TYPE));
			}
			cursor.close();
		}
		
		return res;
	}
	
	/**
	 * Maps a renamed private file back to its earlier name: the lookup key is newFileName without
	 * its extension, and the result is the stored original_path reduced to its file name without
	 * extension. For example "abc.jpg" looks up "abc", and an original path "/DCIM/cat.png" gives
	 * "cat". Null input or no matching row gives "".
	 */
	public static String getOriginalFileName(Context c, String newFileName) {
		if(newFileName == null) {
			return "";
		}
		
		GalleryDatabase db = new GalleryDatabase(c);
		Cursor cursor = db.query("private_image", 
				new String[] {"original_path"}, "new_filename" + "='" +
				MediaUtils.getFileNameWithoutExt(newFileName).replaceAll("'", "''") + "'", null, null, null, null);
		
		String originalPath = "";
		if(cursor != null) {
			if(cursor.moveToNext()) {
				originalPath =  
						cursor.getString(cursor.getColumnIndex("original_path"));
			}
			cursor.close();
		}
		db.close();
		
		return getFileNameWithoutExt(originalPath);
	}

	/**
	 * Reads the private_image row for a renamed file, matched on new_filename the same way as
	 * getOriginalFileName.
	 */
	public static MediaItem getPrivateImageInfo(Context c, String newFileName) {

		GalleryDatabase db = new GalleryDatabase(c);
		Cursor cursor = db.query("private_image", 
				new String[] {"_id", "new_filename", "original_path",
				"bucket_id", "title", 
				"date_taken", "mime_type"},
				"new_filename" + "='" + getFileNameWithoutExt(newFileName).replaceAll("'", "''") + "'",
				null, null, null, null);
		
		MediaItem mInfo = null;
		if(cursor != null) {
			// A MediaItem is created whenever a cursor exists, so with no matching row the caller
			// gets an item with default field values; null comes back only when there is no
			// cursor.
			mInfo = new MediaItem();
			if(cursor.moveToNext()) {
				mInfo.id = cursor.getLong(cursor.getColumnIndex("_id"));
				mInfo.bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
				mInfo.path = cursor.getString(cursor.getColumnIndex("original_path"));
				
				mInfo.newFilename = cursor.getString(cursor.getColumnIndex("new_filename"));
				
				// privatePath joins the storage root that holds the original path, the app's fixed
				// private image folder and the new file name; no check is made that the file
				// exists there.
				mInfo.privatePath = StorageUtils.getStorageRoot(c, mInfo.path) + "/.smartgalleryfree/media/image/private"
						+ "/" + mInfo.newFilename;
				
				mInfo.title = cursor.getString(cursor.getColumnIndex("title"));
				mInfo.dateTaken = cursor.getLong(cursor.getColumnIndex("date_taken"));
				mInfo.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
			}
			
			cursor.close();
		}
		db.close();
		
		return mInfo;
	}
	
	/**
	 * True only for a non-null path on API level 19 or later that StorageUtils reports as on
	 * secondary storage; the null check comes first, so StorageUtils never receives null.
	 */
	public static boolean isKitKatSdCardIssue(Context c, String path) {
		return path != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
				StorageUtils.isOnSecondaryStorage(c, path);
	}

	public static Uri toFileUri(Context c, String path) {
		return path == null ? 
			null : Uri.parse("file://" + path);
	}
	
	/**
	 * FileProvider builds a content URI under the app's provider authority, which must match a
	 * provider declared in the manifest; getUriForFile throws IllegalArgumentException for a file
	 * outside that provider's configured paths.
	 */
	public static Uri toContentUri(Context c, String path) {
		return path == null ? null : 
			FileProvider.getUriForFile(c, "com.sp.smartgallery.free.provider", new File(path));
	}
}
