/*
 * Long-pressing an entry in the cloud backup folder list asks for confirmation before deleting
 * that folder. The folder is taken from activity.folders at the pressed position. The OK button
 * hands the folder and position to CloudBackupDeleteListener, and Cancel only closes the dialog.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class CloudFolderLongClickListener implements AdapterView.OnItemLongClickListener {
    final CloudBackupActivity activity;

    CloudFolderLongClickListener(CloudBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // position indexes activity.folders directly, so that list must be in the same order as
        // the adapter.
        final CloudBackupActivity.FolderItem folder = activity.folders.get(position);
        new AlertDialog.Builder(activity)
        .setTitle(folder.name)
        .setMessage(R.string.dialog_msg_folder_delete)
        .setPositiveButton(R.string.dialog_ok, new CloudBackupDeleteListener(this, folder, position))
        .setNegativeButton(R.string.dialog_cancel, null)
        .show();
        // Returning true marks the long click as consumed.
        return true;
    }
}
