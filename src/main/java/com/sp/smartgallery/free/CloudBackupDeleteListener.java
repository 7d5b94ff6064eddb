/*
 * Handles confirmation of removing a folder from cloud backup. It deletes the folder's row from
 * the cloud_backup_folder table and, only if a row was removed, drops the folder from the
 * activity's list and refreshes the list adapter.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

import com.sp.smartgallery.free.database.GalleryDatabase;

class CloudBackupDeleteListener implements DialogInterface.OnClickListener {
	private final CloudBackupActivity.FolderItem folder;
	private final int position;
	final CloudFolderLongClickListener owner;
	CloudBackupDeleteListener(CloudFolderLongClickListener owner, CloudBackupActivity.FolderItem folder, int position) {
		this.owner = owner;
		this.folder = folder;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		GalleryDatabase db = new GalleryDatabase(owner.activity);
		if(db.deleteRows("cloud_backup_folder", "folder_id=" + folder.folderId, null) > 0) {
			// position must still index the same folder in owner.activity.folders; when the delete
			// reports zero rows, the list and adapter stay untouched.
			owner.activity.folders.remove(position);
			owner.activity.folderAdapter.notifyDataSetChanged();
		}
		// The database is closed whether or not a row was deleted.
		db.close();
	}
}
