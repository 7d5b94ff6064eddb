/*
 * Grid cell layout whose height is the offered width plus 18 dp, converted to pixels by
 * AppUtils.dpToPx, measured with the width spec's mode.
 */
package com.sp.smartgallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import com.sp.ads.AppUtils;

public class GridItemLayout extends LinearLayout {

	public GridItemLayout(Context context)
	{
		super(context);
	}

	public GridItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GridItemLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int part = AppUtils.dpToPx(getContext(), 18);
		int width = MeasureSpec.getSize(widthMeasureSpec) + part;
		// If 18 dp comes to 54 px, a 300 px width gives a 354 px height; the width spec is passed
		// through unchanged.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
