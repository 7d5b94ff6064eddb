package com.sp.smartgallery.free;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the SD card notice after a failed hide, unhide or recovery, for the type in
 * extraNoticeType.
 */
public class KitKatSDCardIssueActivity extends Activity {
	public static final String extraNoticeType = "EXTRA_NOTICE_TYPE";
	public static final int noticeTypeLock = 0;
	public static final int noticeTypeUnlock = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kitkat_sdcard_issue);
		int type = getIntent().getIntExtra(extraNoticeType, noticeTypeLock);
		((TextView) findViewById(R.id.kitkat_notice_text)).setText(type == noticeTypeLock?
				R.string.kitkat_notice_lock : R.string.kitkat_notice_unlock);
	}
}
