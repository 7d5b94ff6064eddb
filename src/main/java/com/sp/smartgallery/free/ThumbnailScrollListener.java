/*
 * Feeds scroll events into a ThumbnailLoader: onScroll publishes each changed visible window to
 * the loader's shared fields under stateLock and starts the loader thread, and
 * onScrollStateChanged refreshes the adapter when scrolling stops.
 */
package com.sp.smartgallery.free;

import android.widget.AbsListView;

class ThumbnailScrollListener implements AbsListView.OnScrollListener {

	final ThumbnailLoader owner;

	ThumbnailScrollListener(ThumbnailLoader owner)
	{
		this.owner = owner;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		owner.scrollState = scrollState;
		if (owner.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			owner.adapter.notifyDataSetChanged();
		}		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Repeated callbacks with the same first row and count are ignored, so only real changes
		// disturb the loader.
		if ((owner.lastFirstVisible != firstVisibleItem) || (owner.lastVisibleCount != visibleItemCount)) {
			boolean dirDown;
			
			// When only the count changes, the previous direction is kept; otherwise moving from
			// first row 10 to 15 counts as down and from 15 to 10 as up. After a thread exits the
			// last first row is -1, so any new window counts as down.
			if (owner.lastFirstVisible == firstVisibleItem)
				dirDown = owner.lastDirection;
			else
				dirDown = (owner.lastFirstVisible < firstVisibleItem);
			
			
			synchronized (owner.stateLock) {
				owner.firstVisible = owner.lastFirstVisible = firstVisibleItem;
				owner.visibleCount = owner.lastVisibleCount = visibleItemCount;
				owner.totalCount = totalItemCount;
				owner.scrollingDown = owner.lastDirection = dirDown;
				// Setting the abort flag makes a running pass stop at its next row check and
				// restart with this window.
				owner.abortRequested = true;
			}
			
			// Does nothing if a thread is already running; that thread picks up the new window on
			// its next pass.
			owner.startLoader();
		}	
	}

}
