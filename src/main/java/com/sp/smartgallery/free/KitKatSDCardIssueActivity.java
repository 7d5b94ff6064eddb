/*
 * Reads the notice type from the intent and shows either the lock text or the unlock text.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the SD card notice after a failed hide, unhide or recovery, for the type in
 * EXTRA_NOTICE_TYPE.
 */
public class KitKatSDCardIssueActivity extends Activity {
	public static final String EXTRA_NOTICE_TYPE = "EXTRA_NOTICE_TYPE";
	public static final int NOTICE_TYPE_LOCK = 0;
	public static final int NOTICE_TYPE_UNLOCK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kitkat_sdcard_issue);
		// A missing extra counts as NOTICE_TYPE_LOCK. Any value other than 0, not just 1, shows
		// the unlock text.
		int type = getIntent().getIntExtra(EXTRA_NOTICE_TYPE, NOTICE_TYPE_LOCK);
		((TextView) findViewById(R.id.kitkat_notice_text)).setText(type == NOTICE_TYPE_LOCK?
				R.string.kitkat_notice_lock : R.string.kitkat_notice_unlock);
	}
}
