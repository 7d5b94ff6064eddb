/*
 * Handles the soft keyboard's DONE action on the password field: a match unlocks through
 * PasswordDialog.onPasswordCorrect, and a miss shakes and clears the field.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	private final String	password;
	private final EditText	input;
	private final LockScreen.UnlockCallback	callback;
	private final AlertDialog	dialog;
	private final Activity	activity;

	PasswordEditorActionListener(String password, EditText input, LockScreen.UnlockCallback callback, AlertDialog dialog, Activity activity) {
		this.password = password;
		this.input = input;
		this.callback = callback;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;

		if (actionId == EditorInfo.IME_ACTION_DONE) {
		       if(password.equals(input.getText().toString())) {
					PasswordDialog.onPasswordCorrect(callback, dialog);
			} else {
				// reject: wrong password
				PasswordDialog.showIncorrectFeedback(activity, input);
				// Returning true consumes the action so no default DONE handling follows a
				// rejected entry; matches and other action ids return false.
				result = true;
			}
	    }

		return result;
	}
}
