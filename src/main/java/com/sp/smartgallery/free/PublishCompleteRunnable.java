/*
 * Runs after a private image has been unlocked. It sets the viewer's result to OK, removes the
 * current path, keeps startIndex inside the shorter list and reloads the pager.
 */
package com.sp.smartgallery.free;

import android.app.Activity;

class PublishCompleteRunnable implements Runnable {
	final PublishRunnable runnable;
	PublishCompleteRunnable(PublishRunnable runnable) {
		this.runnable = runnable;
	}
	@Override
	public void run() {
		runnable.listener.viewer.setResult(Activity.RESULT_OK);
		runnable.listener.viewer.imagePaths.remove(runnable.listener.viewer.startIndex);
		if(runnable.listener.viewer.imagePaths.size() > 0) {
			// Example: with three paths and startIndex 2, removing index 2 leaves size 2, so
			// startIndex becomes 1.
			if(runnable.listener.viewer.startIndex >= runnable.listener.viewer.imagePaths.size())
				runnable.listener.viewer.startIndex = runnable.listener.viewer.imagePaths.size() - 1;
		}
		runnable.listener.viewer.reloadPager();
	}
}
