/*
 * Shows one of three help layouts, chosen by an int extra, and closes through
 * HowToUseCloseListener.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class HowToUseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 독자 양식창
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		// requestWindowFeature has to run before setContentView, which the branches below call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A missing extra or 0 gives the main help, 1 gives the media help with an extra share
		// button, and any other value gives the share help.
		int helpType = getIntent().getIntExtra("EXTRA_HOW_TO_USE_TYPE", 0);
		if (helpType == 0)
			setContentView(R.layout.how_to_use_main);
		else if (helpType == 1) {
			setContentView(R.layout.how_to_use_media);
			((Button) findViewById(R.id.how_to_use_share_btn)).setOnClickListener(new HowToUseRestartListener(this));
		}
		else
			setContentView(R.layout.how_to_use_share);

		((Button) findViewById(R.id.how_to_use_ok_btn)).setOnClickListener(new HowToUseCloseListener(this));
		
		
	}	

}
