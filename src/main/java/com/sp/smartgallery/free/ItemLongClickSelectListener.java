/*
 * Toggles a media item's checked state on long press, redraws the list, and refreshes the menu and
 * selected-count title for the construction-time position.
 */
package com.sp.smartgallery.free;

import android.view.View;
import android.widget.AdapterView;

import com.sp.smartgallery.free.adapter.BaseFolderAdapter;
import com.sp.smartgallery.free.cache.MediaItem;

class ItemLongClickSelectListener implements AdapterView.OnItemLongClickListener {
    final GalleryActivity activity;
    private final BaseFolderAdapter adapter;
    private final int position;

    ItemLongClickSelectListener(GalleryActivity activity,
            BaseFolderAdapter adapter, int position) {
        this.activity = activity;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
            long id) {
        MediaItem item = (MediaItem) adapter.getItem(position);

        item.checked = !item.checked;
        adapter.notifyDataSetChanged();
        activity.updateMenuVisibility(this.position);
        activity.updateSelectedCountTitle(this.position);

        // Returning true consumes the long press, so the view does not also deliver a normal click
        // for it.
        return true;
    }
}
