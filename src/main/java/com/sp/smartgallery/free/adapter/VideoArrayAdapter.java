/*
 * Binds MediaItem videos into inflated rows of a thumbnail and a title, caching view lookups in a
 * ViewHolder stored as the row's tag. Thumbnail, placeholder and selection-border handling mirror
 * ImageArrayAdapter, using the base adapter's colors and border size. The thumbnail container's
 * height is set once per inflated row, larger on large screens.
 */
package com.sp.smartgallery.free.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.smartgallery.free.R;
import com.sp.smartgallery.free.item.GalleryBaseItem;
import com.sp.smartgallery.free.item.MediaItem;
import com.sp.utils.SpUtils;

import java.util.List;

public class VideoArrayAdapter extends GalleryBaseArrayAdapter {
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById; it is attached with setTag at
	 * inflation and read back with getTag.
	 */
	public class ViewHolder{
		ImageView imageView;
		TextView textView;
		View selectLayout;	
		CheckBox checkBox;
	}
	
	private int mFrameHeight;
	
	public VideoArrayAdapter(Context context, int res,
			List<GalleryBaseItem> objects) {
		super(context, res, objects);
		
		boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;		
		// Large screens get 170dp rows, others 85dp.
		mFrameHeight = SpUtils.pixelFromDP(context, isTablet ? 170 : 85);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mRes, null);				
			LinearLayout linearLayout = (LinearLayout)(convertView.findViewById(R.id.linearLayout2));
			// The height is applied only at inflation; recycled rows keep it.
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mFrameHeight));
			holder = new ViewHolder();
			holder.imageView = (ImageView)(convertView.findViewById(R.id.video_imageview));
			holder.textView = (TextView)(convertView.findViewById(R.id.video_name_text));
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		
		MediaItem videoItem = (MediaItem)getItem(position);
		
		if(videoItem.thumbnail != null)
			holder.imageView.setImageBitmap(videoItem.thumbnail);
		else
			holder.imageView.setImageDrawable(new ColorDrawable(mUnloadBackColor));
		
		// Background and padding are set in both branches because a recycled row may still show a
		// previous item's selection border.
		if(videoItem.selection == true)
		{
			holder.imageView.setBackgroundColor(mSelectionColor);
			holder.imageView.setPadding(mSelectionSize, mSelectionSize, mSelectionSize, mSelectionSize);
		}
		else
		{
			holder.imageView.setBackgroundColor(Color.TRANSPARENT);
			holder.imageView.setPadding(0, 0, 0, 0);
		}
		
		holder.textView.setText(videoItem.title);
		
		return convertView;
	}
}
