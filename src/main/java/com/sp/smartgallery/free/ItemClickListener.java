/*
 * Moves the pager to a tapped thumbnail. The change is marked as thumbnail-driven, so
 * PageChangeListener does not reselect the strip.
 */
package com.sp.smartgallery.free;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final ImageViewer viewer;

    ItemClickListener(final ImageViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the path list are ignored.
        if (position < viewer.imagePaths.size()) {
            viewer.pageChangeFromThumbnail = true;
            viewer.viewPager.setCurrentItem(position);
        }
    }
}
