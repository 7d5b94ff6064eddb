/*
 * Refreshes the grid after the loader thread finishes a visible range: the thread posts it to the
 * GUI handler, so notifyDataSetChanged runs on that handler's thread, on the adapter of the
 * enclosing ThumbnailLoader.
 */
package com.sp.smartgallery.free;

class LoadCompleteNotifier implements Runnable {

	final ThumbnailLoader.TNLPreloadThread owner;
	
	LoadCompleteNotifier(ThumbnailLoader.TNLPreloadThread owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.outer.adapter.notifyDataSetChanged();
	}
}
