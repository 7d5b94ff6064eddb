/*
 * Video grid cell layout that sets its height to 1.2 times the offered width, using the width
 * spec's measure mode.
 */
package com.sp.smartgallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GridItemVideoLayout extends LinearLayout {

	public GridItemVideoLayout(Context context)
	{
		super(context);
	}

	public GridItemVideoLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GridItemVideoLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The cast truncates after scaling, so a 301 px width gives 361.2 and a 361 px height.
		int width = (int) (MeasureSpec.getSize(widthMeasureSpec) * 1.2f);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
