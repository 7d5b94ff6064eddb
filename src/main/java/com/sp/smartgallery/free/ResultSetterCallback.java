package com.sp.smartgallery.free;

import android.app.Activity;

class ResultSetterCallback extends FileRecovery.CompletionCallback
{

	ResultSetterCallback(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	void onComplete()
	{
		// Marks the preferences activity RESULT_OK once recovery completes.
		activity.setResult(Activity.RESULT_OK);
	}
	
	final PreferencesActivity activity;
	}
