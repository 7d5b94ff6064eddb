/*
 * Applies a folder view type chosen in a dialog. It calls loadFolders(0, which) when
 * imageFolderMode is set and loadFolders(1, which) when videoFolderMode is set. The choice is
 * saved to default preferences even when neither mode is set.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

class ViewTypeClickListener implements DialogInterface.OnClickListener {
    final GalleryActivity activity;

    ViewTypeClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.imageFolderMode) {
            activity.loadFolders(0, which);
        }

        if (activity.videoFolderMode) {
            activity.loadFolders(1, which);
        }

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(activity.getString(R.string.pref_key_folder_view_type),
                        which).commit();
        dialog.dismiss();
    }
}
