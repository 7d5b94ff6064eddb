/*
 * Forwards straight to PermissionCheckActivity and finishes, so this entry leaves no screen behind
 * and the permission check runs on every launch.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry. Hidden mode disables this component, so the launcher stops listing the
 * app while DialRunReceiver still opens the gallery.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, PermissionCheckActivity.class));
		finish();
	}
}
