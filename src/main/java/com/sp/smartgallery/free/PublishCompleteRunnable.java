package com.sp.smartgallery.free;

import android.app.Activity;

class PublishCompleteRunnable implements Runnable {
	final PublishRunnable runnable;
	PublishCompleteRunnable(PublishRunnable runnable) {
		this.runnable = runnable;
	}
	@Override
	public void run() {
		runnable.listener.v.setResult(Activity.RESULT_OK);
		// After the published path is removed, the index is clamped to the new last one. With 3
		// paths at index 2, it becomes 1.
		runnable.listener.v.imagePaths.remove(runnable.listener.v.startIndex);
		if(runnable.listener.v.imagePaths.size() > 0) {
			if(runnable.listener.v.startIndex >= runnable.listener.v.imagePaths.size())
				runnable.listener.v.startIndex = runnable.listener.v.imagePaths.size() - 1;
		}
		runnable.listener.v.reloadPager();
	}
}
