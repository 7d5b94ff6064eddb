/*
 * Handles the soft keyboard's DONE action on the passcode field: a match unlocks through
 * PasscodeDialog.onPasscodeCorrect, and a miss shakes and clears the field.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class PasscodeEditorActionListener implements TextView.OnEditorActionListener {
	private final String	passcode;
	private final EditText	input;
	private final LockScreen.UnlockCallback	callback;
	private final AlertDialog	dialog;
	private final Activity	activity;

	PasscodeEditorActionListener(String passcode, EditText input, LockScreen.UnlockCallback callback, AlertDialog dialog, Activity activity) {
		this.passcode = passcode;
		this.input = input;
		this.callback = callback;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;

		if (actionId == EditorInfo.IME_ACTION_DONE) {
		       if(passcode.equals(input.getText().toString())) {
					PasscodeDialog.onPasscodeCorrect(callback, dialog);
			} else {
				// reject: wrong passcode
				PasscodeDialog.showIncorrectFeedback(activity, input);
				// Returning true consumes the action so the keyboard's default DONE handling does
				// not run after a miss; a match, or any other action id, returns false.
				result = true;
			}
	    }

		return result;
	}
}
