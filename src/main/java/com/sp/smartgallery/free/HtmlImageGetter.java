/*
 * Resolves the image sources named in the lock-notice HTML into icon drawables; Html.fromHtml
 * calls getDrawable once for each img tag, and each of the four known names maps to one icon
 * resource.
 */
package com.sp.smartgallery.free;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

class HtmlImageGetter implements Html.ImageGetter {

	private final Context context;
	
	HtmlImageGetter(Context context)
	{
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable d = null;
		
		// Sources are compared exactly, so case matters; any name other than the four listed
		// returns null.
		if (source.equals("clean")) {
			d = context.getResources().getDrawable(R.drawable.ic_lock_notice_clean);
			// Bounds are set because a span draws the drawable inside its bounds, which start out
			// empty; 40 by 40 pixels gives every icon the same fixed square size in the text.
			d.setBounds(0,0, 40,40);
		}
		else if (source.equals("format")) {
			d = context.getResources().getDrawable(R.drawable.ic_lock_notice_format);
			d.setBounds(0,0, 40, 40);
		}
		else if (source.equals("uninstall")) {
			d = context.getResources().getDrawable(R.drawable.ic_lock_notice_uninstall);
			d.setBounds(0,0, 40, 40);
		}
		else if (source.equals("backup")) {
			d = context.getResources().getDrawable(R.drawable.ic_lock_notice_backup);
			d.setBounds(0,0, 40, 40);
		}
		
		return d;
	}

}
