/*
 * Holds the share activity and, when run, only calls its finish, so no file is changed and nothing
 * is reported.
 */
package com.sp.smartgallery.free;

/**
 * The folder choice was cancelled: the share screen ends and the shared media stay as they were.
 */
class FolderChooseCancelListener implements Runnable {

	final ShareProcessActivity activity;

	FolderChooseCancelListener(ShareProcessActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
