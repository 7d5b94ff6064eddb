/*
 * Checks the field after every edit when auto-checking is enabled, so typing the last correct
 * character unlocks without any button press.
 */
package com.sp.smartgallery.locktype;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class PasscodeTextWatcher implements TextWatcher {
	private final String	passcode;
	private final EditText	input;
	private final LockScreen.UnlockCallback	callback;
	private final AlertDialog	dialog;

	PasscodeTextWatcher(String passcode, EditText input, LockScreen.UnlockCallback callback, AlertDialog	dialog) {
		this.passcode = passcode;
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
		// Reads the field rather than s; this also runs for the setText("") in
		// showIncorrectFeedback, since that call is an edit too.
		if(passcode.equals(input.getText().toString()))
			PasscodeDialog.onPasscodeCorrect(callback, dialog);
	}
}
