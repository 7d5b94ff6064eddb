package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import com.sp.smartgallery.free.cache.MediaItem;

import java.util.List;

/**
 * OK on the new folder name dialog. Gives every item in folders the same unused bucket id and the
 * typed name, then locks them.
 */
class NewFolderOkListener implements DialogInterface.OnClickListener {

	final FolderItemClickListener owner;
	private final List files;
	private final List folders;
	private final EditText nameInput;
	private final Activity activity;
	private final int mode;
	private final Handler handler;
	private final boolean flag;
	private final Runnable callback;
	
	NewFolderOkListener(FolderItemClickListener owner, List files, List folders, EditText nameInput, Activity activity, int mode, Handler handler, boolean flag, Runnable callback) {
		this.owner = owner;
		this.files = files;
		this.folders = folders;
		this.nameInput = nameInput;
		this.activity = activity;
		this.mode = mode;
		this.handler = handler;
		this.flag = flag;
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// One id, computed from files, is shared by every item in folders.
		long bucketId = GalleryActivity.findUnusedBucketId(this.files);
		
		for (int i = 0; i < this.folders.size(); i++) {
			MediaItem file = (MediaItem)this.folders.get(i);
			
			file.bucketId = bucketId;
			file.bucketName = nameInput.getText().toString();
		}
		
		GalleryActivity.lockItems(this.activity, this.mode, this.folders, this.handler, this.flag, this.callback);

	}

}
