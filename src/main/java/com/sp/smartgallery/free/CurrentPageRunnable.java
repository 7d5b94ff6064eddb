/*
 * Replays the pager's current item through the viewer's page-change listener, as if that page had
 * just been selected.
 */
package com.sp.smartgallery.free;

class CurrentPageRunnable implements Runnable {

    final ImageViewer viewer;

    CurrentPageRunnable(final ImageViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void run() {
        viewer.pageChangeListener.onPageSelected(viewer.viewPager.getCurrentItem());
    }

}
