/*
 * Base adapter holding the layout resource, placeholder and selection colors, selection border
 * size and select-mode flag that the gallery adapters read while binding rows.
 */
package com.sp.smartgallery.free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;

import com.sp.smartgallery.free.item.GalleryBaseItem;
import com.sp.utils.SpUtils;

import java.util.List;

public class GalleryBaseArrayAdapter extends ArrayAdapter<GalleryBaseItem> {
	protected int mRes;
	protected int mUnloadBackColor;
	protected int mSelectionColor;
	protected boolean mIsSelectMode;
	/**
	 * Padding in pixels (3dp) that lets the selection background show as a border around a
	 * thumbnail.
	 */
	protected int mSelectionSize;
	
	public GalleryBaseArrayAdapter(Context context, int res, List<GalleryBaseItem> objects) {
		super(context, res, objects);
		mRes = res;
		mUnloadBackColor = Color.parseColor("#FF191919");
		mSelectionColor = Color.parseColor("#FF33B5E5");
		mSelectionSize = SpUtils.pixelFromDP(context, 3);
		
	}
	
	/**
	 * Only stores the flag; rows show the change when they are next bound.
	 */
	public void setSelectMode(boolean selectMode)
	{
		mIsSelectMode = selectMode;
	}
}
