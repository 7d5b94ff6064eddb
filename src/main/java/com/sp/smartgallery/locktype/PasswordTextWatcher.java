/*
 * Checks the field after every edit when auto-checking is enabled, so the dialog unlocks as soon
 * as the full password has been typed.
 */
package com.sp.smartgallery.locktype;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class PasswordTextWatcher implements TextWatcher {
	private final String	password;
	private final EditText	input;
	private final LockScreen.UnlockCallback	callback;
	private final AlertDialog	dialog;

	PasswordTextWatcher(String password, EditText input, LockScreen.UnlockCallback callback, AlertDialog	dialog) {
		this.password = password;
		this.input = input;
		this.callback = callback;
		this.dialog = dialog;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field rather than s; it also runs when showIncorrectFeedback clears the text,
		// because that is an edit as well.
		if(password.equals(input.getText().toString()))
			PasswordDialog.onPasswordCorrect(callback, dialog);
	}
}
