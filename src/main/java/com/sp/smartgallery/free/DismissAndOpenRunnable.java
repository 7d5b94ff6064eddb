/*
 * Closes the given dialog, then passes the file list and mode to GalleryActivity.shareFiles.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

class DismissAndOpenRunnable implements Runnable {
	private final AlertDialog dialog;
	private final Context context;
	/**
	 * Passed unchanged to shareFiles; ShareClickListener passes path strings to that same method.
	 */
	private final List files;
	private final int mode;

	DismissAndOpenRunnable(AlertDialog dialog, Context context, List files, int mode) {
		this.dialog = dialog;
		this.context = context;
		this.files = files;
		this.mode = mode;
	}

	@Override
	public void run() {
		dialog.dismiss();
		GalleryActivity.shareFiles(context, files, mode);
	}
}
