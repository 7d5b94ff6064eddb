/*
 * Started by StartActivity. It asks for read and write access to external storage, and both
 * outcomes, granted at once or answered in the permission dialog, reach PermissionCheckCallback.
 */
package com.sp.smartgallery.free;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

/**
 * Asks for the storage permissions; PermissionCheckCallback opens the gallery once they are
 * granted.
 */
public class PermissionCheckActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PermissionActivity.Request.with(this).request(
				new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new PermissionCheckCallback(this));
	}
}
