/*
 * Restarts the viewer's three-second hide-menu timer on each touch and returns false, so the
 * touched view still handles the event.
 */
package com.sp.smartgallery.free;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {

    final ImageViewer viewer;

    TouchListener(final ImageViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        viewer.handler.removeCallbacks(viewer.hideMenuTask);
        viewer.handler.postDelayed(viewer.hideMenuTask, 3000L);
        return false;
    }
}
