/*
 * Completion step given to the folder chooser when a public image is published. It sets the result
 * to OK, removes the current path, clamps startIndex to the last remaining index and reloads the
 * pager.
 */
package com.sp.smartgallery.free;

import android.app.Activity;

class PublishDoneRunnable implements Runnable {
	final PublishClickListener listener;
	PublishDoneRunnable(PublishClickListener listener) {
		this.listener = listener;
	}
	@Override
	public void run() {
		listener.viewer.setResult(Activity.RESULT_OK);
		listener.viewer.imagePaths.remove(listener.viewer.startIndex);
		// When the list becomes empty, startIndex is left unchanged and the pager is reloaded with
		// no items.
		if(listener.viewer.imagePaths.size() > 0) {
			if(listener.viewer.startIndex >= listener.viewer.imagePaths.size())
				listener.viewer.startIndex = listener.viewer.imagePaths.size() - 1;
		}
		listener.viewer.reloadPager();
	}
}
