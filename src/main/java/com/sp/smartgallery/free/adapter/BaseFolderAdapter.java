/*
 * Shared base for the gallery list adapters: it records the row layout id and fixes the dark
 * background color, the accent color and the padding that subclasses use to draw unloaded and
 * checked thumbnails, while selectionVisible is set from outside to show or hide selection
 * controls.
 */
package com.sp.smartgallery.free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;

import com.sp.ads.AppUtils;
import com.sp.smartgallery.free.cache.BaseEntry;

import java.util.List;

public class BaseFolderAdapter extends ArrayAdapter<BaseEntry>
{

    protected int accentColor;
    protected int backgroundColor;
    protected int layoutId;
    protected int padding;
    protected boolean selectionVisible;

    public BaseFolderAdapter(Context context, int resource, List<BaseEntry> list)
    {
        super(context, resource, list);
        layoutId = resource;
        backgroundColor = Color.parseColor("#FF191919");
        accentColor = Color.parseColor("#FF33B5E5");
        padding = AppUtils.dpToPx(context, 2);
    }

    public void setSelectionVisible(boolean visible)
    {
        selectionVisible = visible;
    }
}
