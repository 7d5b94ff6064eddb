/*
 * Drives the folder picker shown before locking media. A tap either opens a name prompt, whose OK
 * and cancel listeners receive this object's lists, handler and callbacks, or relabels the
 * selected items in place and hands them to GalleryActivity.lockItems. In both paths the picker
 * dialog passed in is dismissed at the end, and the name prompt stays open on its own.
 */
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
 * Handles a tap in the folder picker. An entry with entryType 1 asks for a new folder name; any
 * other entry locks the items into that entry.
 */
class FolderItemClickListener implements AdapterView.OnItemClickListener {
	private final List items;
	private final Activity activity;
	/**
	 * Bucket id the selected items already belong to; picking that same entry leaves their bucket
	 * fields untouched.
	 */
	private final long currentFolderId;
	/**
	 * MediaItem objects that are changed in place and then passed on to locking.
	 */
	private final List selectedItems;
	private final int mode;
	private final Handler handler;
	private final boolean thumbnailCacheEnabled;
	/**
	 * Handed to lockItems in both the existing-folder and the new-folder path.
	 */
	private final Runnable callback;
	private final AlertDialog dialog;
	/**
	 * Passed to NewFolderOkListener, which derives the new folder's bucket id from it.
	 */
	private final List privateFolders;
	/**
	 * Posted only when the name prompt is left through its cancel button or by cancelling the
	 * dialog.
	 */
	private final Runnable refreshCallback;
	
	FolderItemClickListener(List items, Activity activity, long currentFolderId, List selectedItems, int mode, Handler handler, boolean thumbnailCacheEnabled, Runnable callback
			, AlertDialog dialog, List privateFolders, Runnable refreshCallback) {
		this.items = items;
		this.activity = activity;
		this.currentFolderId = currentFolderId;
		this.selectedItems = selectedItems;
		this.mode = mode;
		this.handler = handler;
		this.thumbnailCacheEnabled = thumbnailCacheEnabled;
		this.callback = callback;
		this.dialog = dialog;
		this.privateFolders = privateFolders;
		this.refreshCallback = refreshCallback;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final CacheEntry item = (CacheEntry)items.get(position);
		
		if (item.entryType == 1) {			
    		LinearLayout layout = new LinearLayout(this.activity);
    		EditText edit = new EditText(this.activity);
    		// The edit box fills the width and has 20 px margins on each side inside a plain
    		// layout.
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		params.rightMargin = 20;
			params.leftMargin = 20;
    		edit.setLayoutParams(params);
    		layout.addView(edit);
    		
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
	    	builder.setTitle(R.string.dialog_msg_new_folder_name);
	    	builder.setView(layout);
	    	builder.setPositiveButton(R.string.dialog_ok, new NewFolderOkListener(this, this.privateFolders, this.selectedItems, edit, this.activity, this.mode, this.handler, this.thumbnailCacheEnabled, this.callback));
	    	builder.setNegativeButton(R.string.dialog_cancel, new NewFolderCancelListener(this, this.refreshCallback, this.handler));
			// Cancelling the dialog, for example with back, posts the same refreshCallback as the
			// cancel button, so both ways out of the prompt behave alike.
			builder.setOnCancelListener(new NewFolderDialogCancelListener(this, this.refreshCallback, this.handler));
			
			AlertDialog dialog = builder.create();
			dialog.show();
			// Forces the soft keyboard open when the prompt appears so the name can be typed at
			// once.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		} else {
			// Targets are rewritten only when the picked entry differs from currentFolderId. Each item
			// gets the entry's bucketId and its name as bucketName.
			if (item.bucketId != this.currentFolderId) {
				for (int i = 0; i < this.selectedItems.size(); i++) {
					MediaItem file = (MediaItem)this.selectedItems.get(i);
					
					file.bucketId = item.bucketId;
					file.bucketName = item.name;
				}
			}
			
			// Also runs when the picked entry is the current folder, in which case items lock with
			// their existing bucket fields.
			GalleryActivity.lockItems(this.activity, this.mode, this.selectedItems, this.handler, this.thumbnailCacheEnabled, this.callback);
		}
		
		// Closes the picker whichever branch ran; the new-folder prompt created above is a
		// separate dialog and is not affected.
		this.dialog.dismiss();
	}

}
