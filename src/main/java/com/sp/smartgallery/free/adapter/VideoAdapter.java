/*
 * Binds video items to rows from layoutId holding a thumbnail and a title, caching the two views
 * in a VideoHolder in the row's tag. An unloaded thumbnail shows as the base background color and
 * checked items get an accent border.
 */
package com.sp.smartgallery.free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.smartgallery.free.R;
import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.List;

public class VideoAdapter extends BaseFolderAdapter
{

    public VideoAdapter(Context context, int resource, List<BaseEntry> list)
    {
        super(context, resource, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        VideoHolder holder;
        if(view == null)
        {
            view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
            holder = new VideoHolder();
            holder.imageView = (ImageView)view.findViewById(R.id.video_imageview);
            holder.nameText = (TextView)view.findViewById(R.id.video_name_text);
            view.setTag(holder);
        } else
        {
            holder = (VideoHolder)view.getTag();
        }
        MediaItem video = (MediaItem)getItem(position);
        // A missing thumbnail is replaced by a color drawable so a reused row never keeps the
        // previous video's image.
        if(video.thumbnail != null)
            holder.imageView.setImageBitmap(video.thumbnail);
        else
            holder.imageView.setImageDrawable(new ColorDrawable(backgroundColor));
        // Background and padding are set in both branches because a recycled row may carry the
        // border of an earlier checked video.
        if(video.checked)
        {
            holder.imageView.setBackgroundColor(accentColor);
            holder.imageView.setPadding(padding, padding, padding, padding);
        } else
        {
            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
            holder.imageView.setPadding(0, 0, 0, 0);
        }
        holder.nameText.setText(video.title);
        return view;
    }

    /**
     * Holds the row's image and title views so getView avoids looking them up on each bind.
     */
    public class VideoHolder
    {

        ImageView imageView;
        TextView nameText;

        public VideoHolder()
        {
            super();
        }
    }

}
