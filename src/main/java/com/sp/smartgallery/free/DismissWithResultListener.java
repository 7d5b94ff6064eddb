package com.sp.smartgallery.free;

import android.content.DialogInterface;

class DismissWithResultListener implements DialogInterface.OnClickListener {
	private final FileCopyThread t;

	DismissWithResultListener(FileCopyThread t) {
		this.t = t;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This only sets the cancel flag on the copy thread.
		t.setCancelled(true);
	}
}
