/*
 * Routes popup menu clicks to the activity's onOptionsItemSelected, so popup items share the
 * options-menu handling and its return value.
 */
package com.sp.smartgallery.free;

import android.view.MenuItem;
import android.widget.PopupMenu;

class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

	final GalleryActivity activity;
	
	MenuItemClickListener(GalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return this.activity.onOptionsItemSelected(item);
	}
	
}
