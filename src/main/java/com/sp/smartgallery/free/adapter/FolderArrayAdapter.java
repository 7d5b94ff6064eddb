/*
 * Binds FolderItem rows in one of two layouts chosen at construction. The thumbnails style stacks
 * up to three fading bitmaps, shows a lock icon for private folders and marks external-memory
 * folders. The list style shows an icon, "name(count)" and a checkbox driven by the inherited
 * select-mode flag. Row frame height depends on whether the screen counts as large.
 */
package com.sp.smartgallery.free.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.smartgallery.free.R;
import com.sp.smartgallery.free.item.FolderItem;
import com.sp.smartgallery.free.item.GalleryBaseItem;
import com.sp.utils.SpUtils;

import java.util.List;

public class FolderArrayAdapter extends GalleryBaseArrayAdapter {
	
	private int mFrameHeight;
	private boolean mIsThumbnailsStyle;
	
	public FolderArrayAdapter(Context context, int res,
			List<GalleryBaseItem> objects, boolean isThumbnailsStyle) {
		super(context, res, objects);
		// The screen-size bits of screenLayout are compared to LARGE; large or bigger gets a 170dp
		// frame, otherwise 100dp.
		boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;		
		mFrameHeight = SpUtils.pixelFromDP(context, isTablet ? 170 : 100);
		mIsThumbnailsStyle = isThumbnailsStyle;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Height is set only when a row is inflated; recycled rows keep it, so mFrameHeight
			// must not change after construction.
			convertView = inflater.inflate(mRes, null);	
			FrameLayout frameLayout = (FrameLayout)(convertView.findViewById(R.id.FrameLayout01));
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			frameLayout.getLayoutParams().height = mFrameHeight;			
		}
		
		FolderItem folder = (FolderItem)getItem(position);
		
		if(mIsThumbnailsStyle)
		{
			ImageView thumbImageView = (ImageView)(convertView.findViewById(R.id.folder_thumb_imageview));
			ImageView thumbImageView2 = (ImageView)(convertView.findViewById(R.id.folder_thumb_imageview2));
			ImageView thumbImageView3 = (ImageView)(convertView.findViewById(R.id.folder_thumb_imageview3));
			ImageView sdcardImageView = (ImageView)(convertView.findViewById(R.id.folder_sdcard_imageview));
			TextView folderNameText = (TextView)(convertView.findViewById(R.id.folder_name_text));
			TextView folderCountText = (TextView)(convertView.findViewById(R.id.folder_count_text));
			
			folderNameText.setText(folder.name);
			folderCountText.setText(folder.fileCount + "");
			if(folder.isPrivate == false)
			{
				thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// thumbnails needs at least three entries; the second and third draw over the
				// first at alpha 150 and 100 with its background copied.
				thumbImageView.setImageBitmap(folder.thumbnails[0]);					
				thumbImageView2.setImageBitmap(folder.thumbnails[1]);		
				thumbImageView3.setImageBitmap(folder.thumbnails[2]);			
				// A missing thumbnail clears the background, since a recycled row may still carry
				// one from an earlier folder.
				if(folder.thumbnails[1] == null)
					thumbImageView2.setBackgroundResource(0);
				else
				{
					thumbImageView2.setAlpha(150);
					thumbImageView2.setBackgroundDrawable(thumbImageView.getBackground());

				}
				if(folder.thumbnails[2] == null)
					thumbImageView3.setBackgroundResource(0);
				else
				{
					thumbImageView3.setAlpha(100);
					thumbImageView3.setBackgroundDrawable(thumbImageView.getBackground());
				}
			}
			else
			{
				thumbImageView.setScaleType(ImageView.ScaleType.CENTER);
				thumbImageView.setImageResource(R.drawable.ic_locker);
				// Private folders clear the second and third images and backgrounds so no bitmaps
				// from a recycled public row remain.
				thumbImageView2.setBackgroundResource(0);
				thumbImageView2.setImageBitmap(null);					
				thumbImageView3.setBackgroundResource(0);			
				thumbImageView3.setImageBitmap(null);
			}
			
			if(folder.isExtMemory)
				sdcardImageView.setVisibility(View.VISIBLE);
			else
				sdcardImageView.setVisibility(View.GONE);
		}
		else
		{
			ImageView thumbImageView = (ImageView)(convertView.findViewById(R.id.folder_imageview));
			thumbImageView.setImageResource(folder.iconRes);
			
			CheckBox checkBox = (CheckBox)(convertView.findViewById(R.id.folder_checkbox));
			// INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not
			// shift when select mode toggles.
			if(mIsSelectMode)
				checkBox.setVisibility(View.VISIBLE);
			else
				checkBox.setVisibility(View.INVISIBLE);
			TextView folderNameText = (TextView)(convertView.findViewById(R.id.folder_name_text));
			// Count is appended in parentheses, e.g. "Camera(12)".
			folderNameText.setText(folder.name + "(" + folder.fileCount + ")");
			checkBox.setChecked(folder.selection);		
		}
			
		
		return convertView;
	}
}
