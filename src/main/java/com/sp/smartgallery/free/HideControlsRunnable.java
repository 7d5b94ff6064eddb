/*
 * Runnable form of ImageViewer.hideMenu, so hiding the menu can be posted or delayed on a handler.
 */
package com.sp.smartgallery.free;

class HideControlsRunnable implements Runnable {
	final ImageViewer viewer;
	HideControlsRunnable(ImageViewer viewer) {
		this.viewer = viewer;
	}
	@Override
	public void run() {
		viewer.hideMenu();
	}
}
