/*
 * Stores the installed version code under the "version" key when the update notice is confirmed.
 * UpdateDialogs then stops showing that notice until the version code rises.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SaveVersionListener implements DialogInterface.OnClickListener
{

	SaveVersionListener(SharedPreferences prefs, int version)
	{
		this.prefs = prefs;
		this.version = version;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		prefs.edit()
				.putInt("version", version)
				.commit();
	}
	
	private final SharedPreferences prefs;
	
	private final int version;
	}
