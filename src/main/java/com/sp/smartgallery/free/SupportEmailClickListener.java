/*
 * Opens an email draft for translation support when its view is clicked: an ACTION_SENDTO intent
 * with a bare "mailto:" URI, which limits the choice to email apps, carries the recipient, a
 * subject made of the title string and the app name, and a body text. If no app can handle it, a
 * long toast tells the user instead.
 */
package com.sp.smartgallery.free;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class SupportEmailClickListener implements View.OnClickListener {

	final TranslationSupportActivity activity;
	
	SupportEmailClickListener(TranslationSupportActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {"translation@support.example"}); 
			i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.translation_support_email_title) + " " + 
					activity.getString(R.string.app_name) ); 
			i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.translation_support_email_ps)); 
			activity.startActivity(i);
		} catch(ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.toast_msg_there_no_email_app, Toast.LENGTH_LONG).show();
		}
	}

}
