/*
 * Handler bound to the given looper that forwards messages to the view: what 0 sets the Bitmap
 * carried in obj, what 1 redraws the view, and any other code is ignored.
 */
package com.sp.smartgallery.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ImageViewTouchHandler extends Handler {
	final ImageViewTouch view;

	ImageViewTouchHandler(ImageViewTouch view, Looper looper) {
		super(looper);
		this.view = view;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what==0)
		{
			view.setImageBitmap( (Bitmap)msg.obj, true, null, 5.0F );
		}
		else if( msg.what == 1 )
		{
			view.invalidate();
		}
	}
}
