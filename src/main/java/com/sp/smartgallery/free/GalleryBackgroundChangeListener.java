/*
 * Handles a change of the gallery background setting. The selection value opens the system picture
 * picker instead of being saved. Any other value is saved, and the screen's result is marked as
 * changed.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.provider.MediaStore;

class GalleryBackgroundChangeListener implements Preference.OnPreferenceChangeListener
{

	GalleryBackgroundChangeListener(PreferencesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// "selection" first picks a picture (request 1). onActivityResult saves it and sets the
		// value, so the change is refused here.
		if (activity.getString(R.string.array_item_value_gallery_background_selection).equals(newValue))
		{
			activity.startActivityForResult(
					new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			return false;
		}

		// RESULT_OK, with EXTRA_IS_CHANGED_BACKGROUND added to the activity's own intent, is what
		// the calling screen receives when this screen closes.
		activity.setResult(Activity.RESULT_OK,
				activity.getIntent().putExtra("EXTRA_IS_CHANGED_BACKGROUND", true));
		return true;
	}

	final PreferencesActivity activity;
	}
