/*
 * Handles the select-all, deselect-all and invert choices. The tapped index is turned into a label
 * from the array_selection_menu resource and compared with separate string resources.
 * setItemsChecked then gets 1, 0 or -1 for the current media type.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.content.res.Resources;

class SelectionClickListener implements DialogInterface.OnClickListener {

	final GalleryActivity activity;
	
	SelectionClickListener(GalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Resources resources = this.activity.getResources();
		String label = resources.getStringArray(R.array.array_selection_menu)[which];
		
		// Matching by label instead of index means a label that equals none of the three strings
		// does nothing.
		if (label.equals(this.activity.getString(R.string.array_item_media_select_menu_select_all)))
			this.activity.setItemsChecked(this.activity.getMediaType(), 1);
		
		if (label.equals(this.activity.getString(R.string.array_item_media_select_menu_deselect_all)))
			this.activity.setItemsChecked(this.activity.getMediaType(), 0);				
			
		if (label.equals(this.activity.getString(R.string.array_item_media_select_menu_invert_selection)))
			this.activity.setItemsChecked(this.activity.getMediaType(), -1);

	}

}
