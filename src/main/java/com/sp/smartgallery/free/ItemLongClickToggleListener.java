/*
 * Long press toggles a media item's checked state and asks the activity to show selection mode for
 * the construction-time position.
 */
package com.sp.smartgallery.free;

import android.view.View;
import android.widget.AdapterView;

import com.sp.smartgallery.free.adapter.BaseFolderAdapter;
import com.sp.smartgallery.free.cache.MediaItem;

class ItemLongClickToggleListener implements AdapterView.OnItemLongClickListener {
    final GalleryActivity activity;
    private final BaseFolderAdapter adapter;
    private final int position;

    ItemLongClickToggleListener(GalleryActivity activity,
            BaseFolderAdapter adapter, int position) {
        this.activity = activity;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
            long id) {
        MediaItem item = (MediaItem) adapter.getItem(position);

        // No notifyDataSetChanged call follows here, unlike in ItemLongClickSelectListener.
        item.checked = !item.checked;
        activity.showSelectionMode(this.position);

        // Returning true consumes the long press.
        return true;
    }
}
