/*
 * Shows a confirmation dialog when the viewer's delete control is tapped, and hands this listener
 * to DeleteImageConfirmListener so the OK handler can reach the viewer.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	/**
	 * Also the context the dialog builder uses.
	 */
	final ImageViewer viewer;
	DeleteClickListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void onClick(View v) {
		// Deletion happens only in DeleteImageConfirmListener after OK; Cancel only closes the dialog.
		new AlertDialog.Builder(this.viewer)
		.setTitle(R.string.dialog_title_delete)
		.setMessage(R.string.dialog_msg_media_delete)
		.setPositiveButton(R.string.dialog_ok, new DeleteImageConfirmListener(this))
		.setNegativeButton(R.string.dialog_cancel, null)
		.show();
	}
}
