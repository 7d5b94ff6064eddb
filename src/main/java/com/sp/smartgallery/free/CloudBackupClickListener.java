/*
 * Turns a click on a view inside a folder-list row into the same item-click handling that a tap on
 * that row gets.
 */
package com.sp.smartgallery.free;

import android.view.View;

class CloudBackupClickListener implements View.OnClickListener {
	
	final CloudBackupActivity.FolderAdapter adapter;

	CloudBackupClickListener(final CloudBackupActivity.FolderAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View view) {
		// The view's tag must hold an Integer row position, which is passed as both the position
		// and the id.
		final int viewIndex = ((Integer) view.getTag()).intValue();
		// the same work as a tap on the row
		new CloudBackupItemClickListener((CloudBackupActivity) this.adapter.getContext()).onItemClick(null, view, viewIndex, viewIndex);
	}
}
