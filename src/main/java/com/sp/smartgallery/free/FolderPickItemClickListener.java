/*
 * Handles a tap in the move-target folder list. Depending on the entry and the private flag, it
 * either starts the activity's move task right away or opens a name prompt. In the prompt,
 * NewFolderNameOkListener creates the folder and starts the move itself. The list dialog is
 * dismissed either way.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

class FolderPickItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Package-visible so NewFolderNameOkListener can reach the activity through its owner.
	 */
	final GalleryActivity activity;
	private final List items;
	private final boolean isPrivate;
	private final List files;
	private final AlertDialog dialog;
	
	FolderPickItemClickListener(GalleryActivity activity, List items, boolean isPrivate, List files, AlertDialog dialog) {
		this.activity = activity;
		this.items = items;
		this.isPrivate = isPrivate;
		this.files = files;
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CacheEntry item = (CacheEntry)this.items.get(position);
		
		// With isPrivate set or entryType not 1, moves straight into the entry's bucketId with no
		// path. Otherwise it asks for a new folder name first.
		if (this.isPrivate || item.entryType != 1) {
			this.activity.startMoveTask(this.files, null, this.isPrivate, item.bucketId);
			
		} else {
			LinearLayout layout = new LinearLayout(this.activity);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		
    		params.rightMargin = 20;
			params.leftMargin = 20;
    		
			EditText edit = new EditText(this.activity);
    		edit.setLayoutParams(params);
    		layout.addView(edit);
    		
    		// Cancel has no listener, so leaving the prompt drops the move without anything being
    		// posted.
    		AlertDialog dialog = new AlertDialog.Builder(this.activity)
    			.setTitle(R.string.dialog_msg_new_folder_name)
    			.setView(layout)
    			.setPositiveButton(R.string.dialog_ok, new NewFolderNameOkListener(this, edit, this.files, this.isPrivate))
    			.setNegativeButton(R.string.dialog_cancel, null)
    			.create();
			
			dialog.show();
			// Keeps the soft keyboard visible as soon as the prompt shows.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		
		this.dialog.dismiss();
	}

}
