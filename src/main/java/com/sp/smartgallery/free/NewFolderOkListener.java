package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import com.sp.smartgallery.free.cache.MediaItem;

import java.util.List;

/**
 * OK on the new folder name dialog. Gives all items the same unused bucket id and the
 * typed name, then locks them.
 */
class NewFolderOkListener implements DialogInterface.OnClickListener {

	final FolderItemClickListener owner;
	private final List privateFolders;
	private final List items;
	private final EditText nameInput;
	private final Activity activity;
	private final int mode;
	private final Handler handler;
	private final boolean thumbnailCacheEnabled;
	private final Runnable callback;
	
	NewFolderOkListener(FolderItemClickListener owner, List privateFolders, List items, EditText nameInput, Activity activity, int mode, Handler handler, boolean thumbnailCacheEnabled, Runnable callback) {
		this.owner = owner;
		this.privateFolders = privateFolders;
		this.items = items;
		this.nameInput = nameInput;
		this.activity = activity;
		this.mode = mode;
		this.handler = handler;
		this.thumbnailCacheEnabled = thumbnailCacheEnabled;
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// One id, computed from privateFolders, is shared by all items.
		long bucketId = GalleryActivity.findUnusedBucketId(this.privateFolders);
		
		for (int i = 0; i < this.items.size(); i++) {
			MediaItem file = (MediaItem)this.items.get(i);
			
			file.bucketId = bucketId;
			file.bucketName = nameInput.getText().toString();
		}
		
		GalleryActivity.lockItems(this.activity, this.mode, this.items, this.handler, this.thumbnailCacheEnabled, this.callback);

	}

}
