/*
 * Click listener tied to a CloudSelectActivity; its onClick body is empty, so clicks routed here
 * change nothing.
 */
package com.sp.smartgallery.free;

import android.view.View;

class CloudSelectClickListener implements View.OnClickListener {
	
	final CloudSelectActivity activity;
	
	CloudSelectClickListener(final CloudSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {}

}
