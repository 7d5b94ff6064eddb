/*
 * Checks the password when OK is pressed, unlocking on a match and otherwise showing the
 * shake-and-clear feedback while the dialog stays open.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class PasswordOkClickListener implements View.OnClickListener {
	private final String	password;
	private final EditText	input;
	private final LockScreen.UnlockCallback	callback;
	private final AlertDialog	dialog;
	private final Activity	activity;

	PasswordOkClickListener(String password, EditText input, LockScreen.UnlockCallback callback, AlertDialog dialog, Activity activity) {
		this.password = password;
		this.input = input;
		this.callback = callback;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The comparison is exact and case-sensitive, with no trimming, so even a trailing space
		// counts as wrong.
		if(password.equals(input.getText().toString())) {
			PasswordDialog.onPasswordCorrect(callback, dialog);
		} else {
			// reject: wrong password
			PasswordDialog.showIncorrectFeedback(activity, input);
		}
	}
}
