/*
 * The new name is the dialog text plus the old extension in lower case, and type 0 selects the
 * image table and adapter, while any other type selects the video ones. The disk rename comes
 * first; only when it succeeds do the other updates run. Any failure shows a single error toast.
 */
package com.sp.smartgallery.free;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import com.sp.smartgallery.free.cache.MediaItem;

import java.io.File;

/**
 * Dialog OK handler that renames a media file on disk, then updates its MediaStore row, the item
 * and its saved thumbnail.
 */
class RenameMediaListener implements DialogInterface.OnClickListener {
	private final File file;
	private final EditText et;
	private final int type;
	private final MediaItem item;
	final GalleryActivity activity;

	RenameMediaListener(GalleryActivity activity, File file, EditText et, int type, MediaItem item) {
		this.activity = activity;
		this.file = file;
		this.et = et;
		this.type = type;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String ext = MediaUtils.getLowerExtension(file.getName());
		// Example: dir/IMG_1.JPG with the text "trip" becomes dir/trip.jpg, because the extension
		// is taken in lower case.
		File rename = new File(file.getParent() + "/" + et.getText().toString() + "." + ext);
		// If the target name already exists, or the rename fails, nothing changes; the exists
		// check keeps another file from being replaced.
		if(!rename.exists() && file.renameTo(rename)) {
			ContentValues values = new ContentValues();
			if(type == 0) {
				values.put(MediaStore.Images.Media.DATA, rename.getAbsolutePath());
				values.put(MediaStore.Images.Media.TITLE, MediaUtils.getFileNameWithoutExt(rename.getName()));
				// The row is matched by item.id, so that must be this file's MediaStore _ID; TITLE
				// gets the new name without its extension.
				activity.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media._ID + "=" + item.id, null);
			} else {
				values.put(MediaStore.Video.Media.DATA, rename.getAbsolutePath());
				values.put(MediaStore.Video.Media.TITLE, MediaUtils.getFileNameWithoutExt(rename.getName()));
				activity.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Video.Media._ID + "=" + item.id, null);
			}
			// The original path is built before title and path change, and the second
			// getItemThumbnailPath call sees the new values.
			File original = new File(GalleryActivity.getItemThumbnailPath(item));
			item.title = MediaUtils.getFileNameWithoutExt(rename.getName());
			item.path = rename.getAbsolutePath();
			// The result of this rename is not checked, so a missing thumbnail file does not stop
			// the adapter refresh or the success toast.
			original.renameTo(new File(GalleryActivity.getItemThumbnailPath(item)));
			(type == 0? activity.imageFolderAdapter : activity.videoFolderAdapter).notifyDataSetChanged();
			Toast.makeText(activity, R.string.toast_msg_rename_complete, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(activity, R.string.toast_msg_rename_file_error, Toast.LENGTH_LONG).show();
	}
}
