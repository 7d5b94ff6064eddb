/*
 * Shows the cloud service picker, where tapping the Google Drive entry is handled by
 * CloudSelectClickListener.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class CloudSelectActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_select_main);
		
		findViewById(R.id.cloud_google_drive_layout).setOnClickListener(new CloudSelectClickListener(this));
		
	}
}
