/*
 * Binds MediaItem images as bare fixed-height ImageViews, showing the thumbnail or a dark
 * placeholder and a colored border when selected.
 */
package com.sp.smartgallery.free.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.sp.smartgallery.free.item.GalleryBaseItem;
import com.sp.smartgallery.free.item.MediaItem;
import com.sp.utils.SpUtils;

import java.util.List;

public class ImageArrayAdapter extends GalleryBaseArrayAdapter {
		
	private int mFrameHeight;
	
	public ImageArrayAdapter(Context context, int res,
			List<GalleryBaseItem> objects) {
		super(context, res, objects);
		
		boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;		
		// Large screens get 140dp cells, others 100dp.
		mFrameHeight = SpUtils.pixelFromDP(context, isTablet?140:100);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaItem imgItem = (MediaItem)getItem(position);
		
		ImageView iv;
		if(convertView == null)
		{
			iv = new ImageView(getContext());		
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mFrameHeight));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);			
		}
		else
			iv = (ImageView)convertView;
		
		if(imgItem.thumbnail != null)
			iv.setImageBitmap(imgItem.thumbnail);
		else
			iv.setImageDrawable(new ColorDrawable(mUnloadBackColor));
		
		// Selection is drawn as a background color revealed by padding; both branches reset these
		// because views are reused.
		if(imgItem.selection == true)
		{
			iv.setBackgroundColor(mSelectionColor);
			iv.setPadding(mSelectionSize, mSelectionSize, mSelectionSize, mSelectionSize);
		}
		else
		{
			iv.setBackgroundColor(Color.TRANSPARENT);
			iv.setPadding(0, 0, 0, 0);
		}
			
		
		return iv;
	}
}
