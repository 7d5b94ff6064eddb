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
		// Marks the preferences activity RESULT_OK once recovery completes, keeping the earlier
		// result extras, so the gallery reloads its folders.
		activity.setResult(Activity.RESULT_OK,
				activity.getIntent().putExtra("EXTRA_IS_RECORVERED_MEDIA", true));
	}
	
	final PreferencesActivity activity;
	}
