/*
 * Refreshes the adapter of the enclosing ThumbnailLoader; the loader thread posts it to the GUI
 * handler at every seventh index it loads, so thumbnails show while a long range is still loading.
 */
package com.sp.smartgallery.free;

class PeriodicNotifier implements Runnable {

	final ThumbnailLoader.TNLPreloadThread owner;
	
	PeriodicNotifier(ThumbnailLoader.TNLPreloadThread owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.outer.adapter.notifyDataSetChanged();
	}

}
