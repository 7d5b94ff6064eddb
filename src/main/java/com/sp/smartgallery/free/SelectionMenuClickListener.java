/*
 * Handles the action menu for a set of selected media files. The tapped label is compared with
 * string resources and routed to the activity's move, copy, details or rename dialog, to sharing,
 * or to a delete confirmation. That confirmation's OK listener, DeleteConfirmListener, gets this
 * object so it can reach the activity. The folder entry's isPrivate flag is passed to move and
 * delete and also picks the share path.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.ArrayList;
import java.util.List;

class SelectionMenuClickListener implements DialogInterface.OnClickListener {

	/**
	 * Package-visible because DeleteConfirmListener reaches the activity through it.
	 */
	final GalleryActivity activity;
	/**
	 * Labels in the order shown, since which indexes into this list.
	 */
	private final List labels;
	private final int mode;
	private final List files;
	private final CacheEntry item;
	
	SelectionMenuClickListener(GalleryActivity activity, List labels, int mode, List files, CacheEntry item) {
		this.activity = activity;
		this.labels = labels;
		this.mode = mode;
		this.files = files;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A label that matches no branch leaves the click with no effect.
		String label = (String)this.labels.get(which);
		
		if (label.equals(this.activity.getString(R.string.array_item_media_select_menu_move))) {
			this.activity.showMoveDialog(this.mode, this.files, this.item.isPrivate);
			
		} else if (label.equals(this.activity.getString(R.string.array_item_media_select_menu_delete))) {
			// Delete happens only from the confirmation's OK button; cancel has no listener.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity)
	    	.setTitle(R.string.dialog_title_delete)
			.setMessage(R.string.dialog_msg_media_delete)
			.setPositiveButton(R.string.dialog_ok, new DeleteConfirmListener(this, this.mode, this.files, this.item))
			.setNegativeButton(R.string.dialog_cancel, null);
	    	
			builder.show();
			
		} else if (label.equals(this.activity.getString(R.string.array_item_media_select_menu_copy))) {
			this.activity.showCopyDialog(this.mode, this.files);
			
		} else if (label.equals(this.activity.getString(R.string.array_item_media_select_menu_details))) {
			this.activity.showMediaDetails(this.files, this.item, this.mode);
			
		} else if (label.equals(this.activity.getString(R.string.media_select_menu_share))) {
			// With isPrivate false the file paths are shared directly. Otherwise prepareShare runs
			// with the activity's handler.
			if (!this.item.isPrivate) {
				// Collects the plain path of each file in selection order.
				List paths = new ArrayList();
				
				for (int i = 0; i < this.files.size(); i++)
					paths.add(((MediaItem)this.files.get(i)).path);
				
				GalleryActivity.shareFiles(this.activity, paths, this.mode);
			} else
				GalleryActivity.prepareShare(this.activity, this.activity.handler, this.files, this.mode);
			
		} else if (label.equals(this.activity.getString(R.string.array_item_media_select_menu_rename))) {
			// Rename uses only the first selected file.
			this.activity.showRenameMediaDialog(this.mode, (MediaItem)this.files.get(0));
		}
	}

}
