/*
 * Toggles the checked state of a tapped media item, redraws the list, and refreshes the menu and
 * selected-count title for the position given at construction.
 */
package com.sp.smartgallery.free;

import android.view.View;
import android.widget.AdapterView;

import com.sp.smartgallery.free.adapter.BaseFolderAdapter;
import com.sp.smartgallery.free.cache.MediaItem;

class ItemClickToggleListener implements AdapterView.OnItemClickListener {
    final GalleryActivity activity;
    private final BaseFolderAdapter adapter;
    private final int position;

    ItemClickToggleListener(GalleryActivity activity,
            BaseFolderAdapter adapter, int position) {
        this.activity = activity;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        MediaItem item = (MediaItem) adapter.getItem(position);

        item.checked = !item.checked;
        adapter.notifyDataSetChanged();
        activity.updateMenuVisibility(this.position);
        activity.updateSelectedCountTitle(this.position);
    }
}
