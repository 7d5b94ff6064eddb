/*
 * ImageView measured square by passing its width spec as the height spec too.
 */
package com.sp.smartgallery.view;

import android.content.Context;
import android.widget.ImageView;

public class ThumbnailView extends ImageView{
	
	public ThumbnailView(Context context) {
		super(context);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		//height = width
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
