/*
 * OK button of the move dialog's name prompt. It creates the new folder inside the folder of the
 * first file, then either starts the move into it or shows an error toast.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.sp.smartgallery.free.cache.MediaItem;

import java.io.File;
import java.util.List;

class NewFolderNameOkListener implements DialogInterface.OnClickListener {

	final FolderPickItemClickListener owner;
	private final EditText nameInput;
	private final List files;
	private final boolean isPrivate;
	
	NewFolderNameOkListener(FolderPickItemClickListener owner, EditText nameInput, List files, boolean isPrivate) {
		this.owner = owner;
		this.nameInput = nameInput;
		this.files = files;
		this.isPrivate = isPrivate;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String folderName = this.nameInput.getText().toString();
		// Only the first file decides the parent folder, so the list must not be empty.
		MediaItem file = (MediaItem)this.files.get(0);			
		String folderPath = StorageUtils.getFolderPath(this.owner.activity, file.path);
		File newFolder = new File(folderPath + "/" + folderName);
		
		// an existing plain file with that name has no listing and counts as an error
		if (newFolder.mkdirs() == false && !(newFolder.exists() && newFolder.list() != null && newFolder.list().length == 0))
			Toast.makeText(this.owner.activity, R.string.toast_msg_make_new_folder_error, Toast.LENGTH_LONG).show();
		else
			this.owner.activity.startMoveTask(this.files, newFolder.getAbsolutePath(), this.isPrivate, 0);
		
	}

}
