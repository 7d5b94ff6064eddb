/*
 * Plays the scale_in animation on the grid cell of the selected item, and ScaleInAnimationListener
 * handles the animation's end. The grid's children are only the visible cells, so the adapter
 * position is first turned into a child index.
 */
package com.sp.smartgallery.free;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ScaleInAnimationRunnable implements Runnable {
	private final int selectedPosition;
	final GalleryActivity activity;
	ScaleInAnimationRunnable(GalleryActivity activity, int selectedPosition) {
		this.activity = activity;
		this.selectedPosition = selectedPosition;
	}
	@Override
	public void run() {
		// Example: selectedPosition 25 with first visible position 20 gives child 5; for an item
		// scrolled out of view, getChildAt returns null and nothing plays.
		int position = selectedPosition - activity.imageGrid.getFirstVisiblePosition();
		final View v = activity.imageGrid.getChildAt(position);
		// Nothing plays if the activity has no folder info for the current media type.
		if(v != null && activity.getFolderInfo(activity.getMediaType()) != null) {
			Animation ani = AnimationUtils.loadAnimation(activity, R.anim.scale_in);
			ani.setAnimationListener(new ScaleInAnimationListener(this, v));
			v.startAnimation(ani);
		}
	}
}
