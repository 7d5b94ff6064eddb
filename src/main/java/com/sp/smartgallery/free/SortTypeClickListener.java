/*
 * Applies a sort choice from a dialog to the image or video side, with which as the chosen sort
 * index. It re-sorts the folder list, stores the choice in the given preferences and redraws the
 * adapter. Inside a folder it also wakes that media type's thumbnail loader. The edit is committed
 * before the dialog is dismissed.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SortTypeClickListener implements DialogInterface.OnClickListener {
    final GalleryActivity activity;
    private final SharedPreferences prefs;

    SortTypeClickListener(GalleryActivity activity,
            SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = prefs.edit();

        // In folder mode, one sort type is stored per media type. Inside a folder, the key ends
        // with that folder's bucketId, and the choice is also kept in sortType.
        if (activity.getMediaType() == 0) {
            if (activity.imageFolderMode) {
                activity.sortFolders(activity.imageFolders, true, which);
                editor.putInt(activity.getString(R.string.pref_key_folder_sort_type_image), which);
            } else {
                activity.sortFolders(activity.imageFolders, false, which);
                // For example, bucketId 42 with choice 2 stores 2 under
                // "pref_key_folder_sort_image_42".
                editor.putInt("pref_key_folder_sort_image_"
                                + activity.imageFolder.bucketId, which);
                activity.imageFolder.sortType = which;
            }
            activity.imageFolderAdapter.notifyDataSetChanged();
            if (!activity.imageFolderMode) {
                // Loader index 0 pairs with media type 0, as index 1 does with the video branch.
                ThumbnailLoader.getInstance(0).wakeLoader();
            }
        } else {
            if (activity.videoFolderMode) {
                activity.sortFolders(activity.videoFolders, true, which);
                editor.putInt(activity.getString(R.string.pref_key_folder_sort_type_video), which);
            } else {
                activity.sortFolders(activity.videoFolders, false, which);
                editor.putInt("pref_key_folder_sort_video_"
                                + activity.videoFolder.bucketId, which);
                activity.videoFolder.sortType = which;
            }
            activity.videoFolderAdapter.notifyDataSetChanged();
            if (!activity.videoFolderMode) {
                ThumbnailLoader.getInstance(1).wakeLoader();
            }
        }

        // A single commit writes whichever key was put above.
        editor.commit();
        dialog.dismiss();
    }
}
