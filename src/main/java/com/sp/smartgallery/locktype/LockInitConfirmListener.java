/*
 * Positive-button handler of the lock initialization dialog. It checks the input for whichever
 * method the spinner shows. Position 0 compares the typed code with the generated auth number, and
 * position 1 compares the typed answer with the registered one. On a match it runs the success
 * callback, then resets the stored password to the default value and the lock type to password.
 * Otherwise it only shows a failure toast.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sp.smartgallery.free.R;

class LockInitConfirmListener implements DialogInterface.OnClickListener {
    private final Spinner methodSpinner;
    private final String authNumber;
    private final EditText authEditText;
    private final String registeredAnswer;
    private final EditText answerEditText;
    private final SharedPreferences prefs;
    private final LockScreen.SuccessCallback callback;
    private final Activity activity;

    LockInitConfirmListener(final Spinner spinner, final String authNumber, final EditText authEditText, final String registeredAnswer, final EditText answerEditText, final LockScreen.SuccessCallback callback, final SharedPreferences sp, final Activity activity) {
        methodSpinner = spinner;
        this.authNumber = authNumber;
        this.authEditText = authEditText;
        this.registeredAnswer = registeredAnswer;
        this.answerEditText = answerEditText;
        this.callback = callback;
        prefs = sp;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean ok = false;
        // Positions follow LockInitMethodSelectedListener, where 0 is the email panel and 1 the
        // question panel; any other position leaves ok false.
        final int methodPos = methodSpinner.getSelectedItemPosition();
        if (methodPos == 0) {
            final String inputAuthNumber = authEditText.getText().toString();
            if (authNumber.equals(inputAuthNumber)) {
                ok = true;
            }
        } else if (methodPos == 1) {
            // Q&A
            if (!registeredAnswer.equals("")) {
                final String inputAnswer = answerEditText.getText().toString();
                if (registeredAnswer.equals(inputAnswer)) {
                    ok = true;
                }
            }
        }
        if (ok) {
            // The callback runs before the new preferences are committed, so anything it does
            // synchronously still reads the old password and lock type; commit writes
            // synchronously afterwards.
            callback.onSuccess();
            prefs.edit().putString(activity.getString(R.string.pref_key_password),
                    activity.getString(R.string.default_password))
                    .putString(activity.getString(R.string.pref_key_lock_type),
                            activity.getString(R.string.array_item_value_lock_type_password))
                    .commit();
            Toast.makeText(activity,
                    R.string.toast_msg_lock_init_success,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity,
                    R.string.toast_msg_lock_init_failed,
                    Toast.LENGTH_LONG).show();
        }
    }
}
