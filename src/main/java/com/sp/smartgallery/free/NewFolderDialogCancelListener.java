/*
 * Posts the given callback to the handler when the new-folder dialog is cancelled, so it runs
 * later as a separate step on the handler's thread rather than inside the cancel event.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * Same as the Cancel button, for when the dialog is cancelled instead of a button being pressed.
 */
class NewFolderDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final FolderItemClickListener owner;
	private final Runnable callback;
	private final Handler handler;
	
	NewFolderDialogCancelListener(FolderItemClickListener owner, Runnable callback, Handler handler) {
		this.owner = owner;
		this.callback = callback;
		this.handler = handler;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// With a null callback the cancel has no further effect.
		if (this.callback != null)
			this.handler.post(this.callback);
	}

}
