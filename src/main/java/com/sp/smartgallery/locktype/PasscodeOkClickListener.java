/*
 * Checks the passcode when the OK button is pressed, unlocking on a match and otherwise showing
 * the shake-and-clear feedback while the dialog stays open.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class PasscodeOkClickListener implements View.OnClickListener {
	private final String	passcode;
	private final EditText	input;
	private final LockScreen.UnlockCallback	callback;
	private final AlertDialog	dialog;
	private final Activity	activity;

	PasscodeOkClickListener(String passcode, EditText input, LockScreen.UnlockCallback callback, AlertDialog dialog, Activity activity) {
		this.passcode = passcode;
		this.input = input;
		this.callback = callback;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// String.equals is exact and case-sensitive, with no trimming, so a trailing space makes
		// the entry fail.
		if(passcode.equals(input.getText().toString())) {
			PasscodeDialog.onPasscodeCorrect(callback, dialog);
		} else {
			// reject: wrong passcode
			PasscodeDialog.showIncorrectFeedback(activity, input);
		}
	}
}
