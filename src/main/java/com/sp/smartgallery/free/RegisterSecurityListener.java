/*
 * Handles the save button of a dialog that registers lock recovery data: an email, or else a
 * question and answer. It checks the input and writes all three fields to preferences when
 * something usable was entered. It dismisses the dialog unless the email is malformed.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sp.smartgallery.locktype.LockScreen;

class RegisterSecurityListener implements View.OnClickListener
{

	RegisterSecurityListener(PreferencesActivity activity, EditText email,
	                         EditText answer, EditText question,
	                         SharedPreferences prefs, AlertDialog dialog)
	{
		this.activity = activity;
		this.email = email;
		this.answer = answer;
		this.question = question;
		this.prefs = prefs;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		boolean canDismiss, isDataEntered;

		String emailValue = email.getText().toString();
		String answerValue = answer.getText().toString();
		String questionValue = question.getText().toString();

		// A non-empty email takes priority, and the question and answer are stored alongside
		// whatever was typed.
		if (emailValue.length() != 0)
		{
			if (LockScreen.isValidEmail(emailValue))
			{
				canDismiss = true;
				isDataEntered = true;
			}
			else
			{
				canDismiss = false;
				isDataEntered = false;
				// An invalid email keeps the dialog open and saves nothing, so the user can
				// correct it.
				Toast.makeText(activity, R.string.toast_msg_invalid_email,
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			if (answerValue.length() != 0)
			{
				canDismiss = true;
				isDataEntered = true;
			}
			else
			{
				// With neither an email nor an answer, the dialog closes without saving.
				canDismiss = true;
				isDataEntered = false;
			}
		}

		if (isDataEntered)
		{
			// All three values are written together, empty ones included: a blank email with a
			// filled answer stores an empty email.
			prefs.edit()
					.putString(activity.getString(R.string.pref_key_lock_init_registered_email),
							emailValue)
					.putString(activity.getString(R.string.pref_key_lock_init_registered_question),
							questionValue)
					.putString(activity.getString(R.string.pref_key_lock_init_registered_answer),
							answerValue)
					.commit();
		}

		if (canDismiss)
		{
			// Dismiss the dialog
			dialog.dismiss();
		}
	}

	final PreferencesActivity activity;
	private final EditText email, answer, question;
	private final SharedPreferences prefs;
	private final AlertDialog dialog;
	}
