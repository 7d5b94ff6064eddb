/*
 * Cancel button of the new-folder name prompt opened by FolderItemClickListener; it posts the
 * refresh callback to the handler when one was given and otherwise does nothing.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.os.Handler;

class NewFolderCancelListener implements DialogInterface.OnClickListener {

	final FolderItemClickListener owner;
	private final Runnable callback;
	private final Handler handler;
	
	NewFolderCancelListener(FolderItemClickListener owner, Runnable callback, Handler handler) {
		this.owner = owner;
		this.callback = callback;
		this.handler = handler;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Posted rather than called, so it runs later on the handler's thread instead of inside
		// this click.
		if (this.callback != null)
			this.handler.post(this.callback);
	}

}
