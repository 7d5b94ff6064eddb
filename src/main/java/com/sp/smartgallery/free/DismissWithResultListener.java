/*
 * Dialog button handler that only flags the file copy thread as cancelled; stopping the copy is up
 * to FileCopyThread reading that flag.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

class DismissWithResultListener implements DialogInterface.OnClickListener {
	private final FileCopyThread copyThread;

	DismissWithResultListener(FileCopyThread copyThread) {
		this.copyThread = copyThread;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		copyThread.setCancelled(true);
	}
}
