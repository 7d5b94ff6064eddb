/*
 * Ends a permission check. When all permissions are granted, it opens GalleryActivity and finishes
 * the check activity. When any is denied, it shows the rationale dialog if the denial is
 * permanent, and otherwise just finishes.
 */
package com.sp.smartgallery.free;

import android.content.Intent;

class PermissionCheckCallback implements PermissionActivity.PermissionHandler.PermissionCallback
{

	PermissionCheckCallback(PermissionCheckActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAllGranted()
	{
		Intent goIntent = new Intent(activity, GalleryActivity.class);
		// The extra uses the package name as both key and value.
		goIntent.putExtra(activity.getPackageName(), activity.getPackageName());
		activity.startActivity(goIntent);
		activity.finish();
	}

	@Override
	public void onPermissionsDenied(String[] permissions, boolean permanentlyDenied)
	{
		if (permanentlyDenied)
		{
			PermissionActivity.PermissionHandler.showRationaleDialog(activity, permissions);
		}
		else
		{
			activity.finish();
		}
	}
	
	final PermissionCheckActivity activity;
	}
