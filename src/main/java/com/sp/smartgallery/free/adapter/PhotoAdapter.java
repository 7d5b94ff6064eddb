/*
 * Draws each media item as a ThumbnailView with no row layout: the stored bitmap or a flat
 * background color, plus an accent border for checked items.
 */
package com.sp.smartgallery.free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;
import com.sp.smartgallery.view.ThumbnailView;

import java.util.List;

public class PhotoAdapter extends BaseFolderAdapter
{

    public PhotoAdapter(Context context, int resource, List<BaseEntry> list)
    {
        super(context, resource, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        MediaItem photo = (MediaItem)getItem(position);
        ThumbnailView thumbnailView;
        // A passed view is taken to be a ThumbnailView made by this adapter, since the cast would
        // fail on any other view.
        if(view == null)
        {
            thumbnailView = new ThumbnailView(getContext());
            thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else
        {
            thumbnailView = (ThumbnailView)view;
        }
        if(photo.thumbnail != null)
            thumbnailView.setImageBitmap(photo.thumbnail);
        else
            thumbnailView.setImageDrawable(new ColorDrawable(backgroundColor));
        // Checked items get the accent color behind the image with padding so it shows as a
        // border; unchecked ones reset both, as the view may be reused.
        if(photo.checked)
        {
            thumbnailView.setBackgroundColor(accentColor);
            thumbnailView.setPadding(padding, padding, padding, padding);
        } else
        {
            thumbnailView.setBackgroundColor(Color.TRANSPARENT);
            thumbnailView.setPadding(0, 0, 0, 0);
        }
        return thumbnailView;
    }
}
