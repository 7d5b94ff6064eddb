package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.List;

/**
 * Handles a tap in the folder picker. An entry with refCount 1 asks for a new folder name; any
 * other entry locks the items into that entry.
 */
class FolderItemClickListener implements AdapterView.OnItemClickListener {
	private final List items;
	private final Activity activity;
	private final long parentId;
	private final List folders;
	private final int mode;
	private final Handler handler;
	private final boolean flag;
	private final Runnable callback;
	private final AlertDialog dialog;
	private final List selectedFiles;
	private final Runnable refreshCallback;
	
	FolderItemClickListener(List items, Activity activity, long parentId, List folders, int mode, Handler handler, boolean flag, Runnable callback
			, AlertDialog dialog, List selectedFiles, Runnable refreshCallback) {
		this.items = items;
		this.activity = activity;
		this.parentId = parentId;
		this.folders = folders;
		this.mode = mode;
		this.handler = handler;
		this.flag = flag;
		this.callback = callback;
		this.dialog = dialog;
		this.selectedFiles = selectedFiles;
		this.refreshCallback = refreshCallback;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final CacheEntry item = (CacheEntry)items.get(position);
		
		if (item.entryType == 1) {			
    		LinearLayout layout = new LinearLayout(this.activity);
    		EditText edit = new EditText(this.activity);
    		// Gives the name field a 20 pixel margin on each side.
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		params.rightMargin = 20;
			params.leftMargin = 20;
    		edit.setLayoutParams(params);
    		layout.addView(edit);
    		
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
	    	builder.setTitle(R.string.dialog_msg_new_folder_name);
	    	builder.setView(layout);
	    	// OK applies the typed name. Both the Cancel button and cancelling the dialog post
	    	// refreshCallback.
	    	builder.setPositiveButton(R.string.dialog_ok, new NewFolderOkListener(this, this.selectedFiles, this.folders, edit, this.activity, this.mode, this.handler, this.flag, this.callback));
	    	builder.setNegativeButton(R.string.dialog_cancel, new NewFolderCancelListener(this, this.refreshCallback, this.handler));
			builder.setOnCancelListener(new NewFolderCancelListener2(this, this.refreshCallback, this.handler));
			
			AlertDialog dialog = builder.create();
			dialog.show();
			// Keeps the soft keyboard open for the name field.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		} else {
			// Targets are rewritten only when the picked entry differs from parentId. Each item
			// gets the entry's lastAccessTime as bucketId and its path as bucketName.
			if (item.bucketId != this.parentId) {
				for (int i = 0; i < this.folders.size(); i++) {
					MediaItem file = (MediaItem)this.folders.get(i);
					
					file.bucketId = item.bucketId;
					file.bucketName = item.name;
				}
			}
			
			GalleryActivity.lockItems(this.activity, this.mode, this.folders, this.handler, this.flag, this.callback);
		}
		
		// The picker closes in both branches, after any name dialog has been shown.
		this.dialog.dismiss();
	}

}
