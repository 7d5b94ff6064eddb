/*
 * Opens a chooser to send the recovery log file by email as an attached stream, with a fixed
 * recipient and subject. If no app can take the intent, a toast says so.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

class EmailReportListener implements DialogInterface.OnClickListener
{

	private final Activity activity;

	EmailReportListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			// The log is shared as a file URI built from FileRecovery.getLogPath.
			Uri uri = Uri.fromFile(new File(FileRecovery.getLogPath()));
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(uri);
			// ACTION_SEND_MULTIPLE with EXTRA_STREAM takes a list of URIs; here the list holds
			// one.
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[]{"recovery-log@mail.example"});
			intent.putExtra(Intent.EXTRA_SUBJECT,
					"[스마트 갤러리] 복구 로그");
			intent.putParcelableArrayListExtra(
					Intent.EXTRA_STREAM, uris);
			// The result comes back to the activity's onActivityResult with request code 12345.
			activity.startActivityForResult(Intent
					.createChooser(intent, "이메일 전송"), 12345);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(activity,
					R.string.toast_msg_app_no_found,
					Toast.LENGTH_LONG).show();
		}
	}
	}
