/*
 * Opens the app's store page through a market URI and records in preferences that the user has
 * rated. UpdateDialogs checks that flag and stops showing the rating prompt.
 */
package com.sp.smartgallery.free;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

class RateAppListener implements DialogInterface.OnClickListener
{

	private final Context context;
	private final SharedPreferences prefs;

	RateAppListener(Context context, SharedPreferences prefs)
	{
		this.context = context;
		this.prefs = prefs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + context.getPackageName())));
		}
		catch (Exception e)
		{
			// Any failure to start the store, such as no app for market URIs, falls back to a
			// toast.
			Toast.makeText(context,
					R.string.toast_msg_app_no_found,
					Toast.LENGTH_LONG).show();
		}

		// The rated flag is stored even when the store failed to open.
		prefs.edit()
				.putBoolean("rate", true)
				.commit();
	}
	}
