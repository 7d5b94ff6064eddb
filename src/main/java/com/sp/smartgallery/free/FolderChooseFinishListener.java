/*
 * Has the same body as FolderChooseCancelListener: one call to finish on the held share activity.
 */
package com.sp.smartgallery.free;

/**
 * Runs after the hide has posted its result: the share screen ends.
 */
class FolderChooseFinishListener implements Runnable {

	final ShareProcessActivity activity;

	FolderChooseFinishListener(ShareProcessActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
