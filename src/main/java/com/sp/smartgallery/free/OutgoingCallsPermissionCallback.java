/*
 * Handles a denied outgoing-calls permission on the preferences screen. A long toast asks for the
 * permission, and the rationale dialog comes first when the denial is permanent. Granting needs no
 * action.
 */
package com.sp.smartgallery.free;

import android.widget.Toast;

class OutgoingCallsPermissionCallback implements PermissionActivity.PermissionHandler.PermissionCallback
{

	OutgoingCallsPermissionCallback(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAllGranted()
	{
	}

	@Override
	public void onPermissionsDenied(String[] permissions, boolean permanentlyDenied)
	{
		if (permanentlyDenied)
		{
			PermissionActivity.PermissionHandler.showRationaleDialog(activity, permissions);
		}

		Toast.makeText(activity, R.string.request_outgoingcalls_permission, Toast.LENGTH_LONG).show();
	}
	
	final PreferencesActivity activity;
	}
