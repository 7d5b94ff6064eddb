/*
 * Binds folder entries either as grid cells with thumbnail, file count and a memory-card marker,
 * or as list rows with icon, name with count and a checkbox whose visibility follows
 * selectionVisible.
 */
package com.sp.smartgallery.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.smartgallery.free.R;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.BaseEntry;

import java.util.List;

public class FolderCheckAdapter extends BaseFolderAdapter
{

    /**
     * Set once in the constructor; it picks which view ids getView looks up, so the row layout
     * must contain the ids of that mode.
     */
    private boolean gridMode;

    public FolderCheckAdapter(Context context, int resource, List<BaseEntry> list, boolean gridMode)
    {
        super(context, resource, list);
        this.gridMode = gridMode;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Reused rows skip inflation, and child views are looked up again on each bind.
        if(view == null)
            view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        CacheEntry folder = (CacheEntry)getItem(position);
        if(gridMode){
	        ImageView thumbImageView = (ImageView)view.findViewById(R.id.folder_thumb_imageview);
	        ImageView sdcardImageView = (ImageView)view.findViewById(R.id.folder_sdcard_imageview);
	        TextView nameTextView = (TextView)view.findViewById(R.id.folder_name_text);
	        TextView countTextView = (TextView)view.findViewById(R.id.folder_count_text);
	        nameTextView.setText(folder.name);
	        countTextView.setText(new StringBuilder().append(folder.fileCount).toString());
	        // Public folders show the stored bitmap scaled to fill the cell, which may be null;
	        // private folders show a centred lock image on the folder background color.
	        if(!folder.isPrivate){
	        	thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        	thumbImageView.setImageBitmap(folder.thumbnails[0]);
	        }else{
	        	thumbImageView.setScaleType(ImageView.ScaleType.CENTER);
	        	thumbImageView.setImageResource(R.drawable.ic_locker);
	        	thumbImageView.setBackgroundResource(R.color.folder_background);
	        }
	        if(folder.isExtMemory){
	        	sdcardImageView.setVisibility(View.VISIBLE);
	        }else{
	        	sdcardImageView.setVisibility(View.GONE);
	        }
        }else{
	        ImageView imageView = (ImageView)view.findViewById(R.id.folder_imageview);
	        imageView.setImageResource(folder.iconRes);
	        CheckBox checkBox = (CheckBox)view.findViewById(R.id.folder_checkbox);
	        if(selectionVisible)
	            checkBox.setVisibility(View.VISIBLE);
	        else
	            checkBox.setVisibility(View.INVISIBLE);
	        TextView textView = (TextView)view.findViewById(R.id.folder_name_text);
	        // For a folder named DCIM with fileCount 12 the text reads DCIM(12).
	        textView.setText((new StringBuilder()).append(folder.name).append("(").append(folder.fileCount).append(")").toString());
	        // The check state comes from the entry's selection flag on every bind, so a reused row
	        // does not keep the previous entry's state.
	        checkBox.setChecked(folder.selection);
        }
        return view;
    }
}
