/*
 * Handles the OK button of the rename dialog. With isMediaStore false it renames the bucket's
 * directory on disk within its parent. It then starts RenameFilesThread under a progress dialog to
 * update the media store. With isMediaStore true it only changes bucket_name in the private_image
 * or private_video table and reports the rename at once.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.sp.smartgallery.free.database.GalleryDatabase;

import java.io.File;

class RenameFolderListener implements DialogInterface.OnClickListener {
    final GalleryActivity activity;
    private final EditText input;
    private final boolean isMediaStore;
    private final int position;
    private final long bucketId;

    RenameFolderListener(GalleryActivity activity, EditText input, boolean isMediaStore,
            int position, long bucketId) {
        this.activity = activity;
        this.input = input;
        this.isMediaStore = isMediaStore;
        this.position = position;
        this.bucketId = bucketId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String name = input.getText().toString();
        if (!isMediaStore) {
            // position picks the media type used to find the bucket's directory. A null result
            // makes the click do nothing.
            final String currentFolderName = activity.getBucketDirectory(position, bucketId);
            if (currentFolderName != null) {
                final File currentFolder = new File(currentFolderName);
                // The folder stays under the same parent. For example, /sd/Pictures/Old with the
                // name Trip becomes /sd/Pictures/Trip.
                final File newFolder = new File(currentFolder.getParent() + "/" + name);
                // When renameTo returns false, the error toast is shown and the media store is
                // left unchanged.
                if (!currentFolder.renameTo(newFolder)) {
                    Toast.makeText(activity,
                            R.string.toast_msg_make_new_folder_error, Toast.LENGTH_LONG).show();
                }
                else {
                    // The dialog is indeterminate and cannot be cancelled. RenameFinishedTask
                    // dismisses it.
                    final ProgressDialog progress = ProgressDialog.show(activity, null,
                            activity.getString(R.string.dialog_msg_processing), true, false);
                    // The thread gets this listener so it can reach the activity and its handler.
                    new RenameFilesThread(this, bucketId, newFolder, position, progress).start();
                }
            }
        }
        else {
            // hidden folders are only renamed in the database
            GalleryDatabase db = new GalleryDatabase(activity);
            ContentValues values = new ContentValues();
            values.put("bucket_name", name);
            if (position == 0) {
                // bucket_id is concatenated into the where clause. Every row of that private
                // bucket gets the new name.
                db.updateRows("private_image", values, "bucket_id=" + bucketId, null);
            }
            else {
                db.updateRows("private_video", values, "bucket_id=" + bucketId, null);
            }
            // The database is closed before onFolderRenamed runs.
            db.close();
            activity.onFolderRenamed(position);
        }
    }
}
