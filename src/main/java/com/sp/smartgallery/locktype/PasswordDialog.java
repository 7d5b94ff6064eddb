/*
 * Shows a password prompt in a dialog and reports each outcome to a LockScreen.UnlockCallback.
 * showPasswordDialog reads the stored password and hint from default shared preferences, inflates
 * the layout, and attaches listeners for live typing, keyboard DONE, OK and init. Each of them
 * compares the field with the stored password. A match goes through onPasswordCorrect and a miss
 * through showIncorrectFeedback. The static unlocked flag, separate from PasscodeDialog's, tells
 * PasswordDismissListener whether a dismissal follows a correct entry and so must not trigger a
 * fallback.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.smartgallery.free.R;

public class PasswordDialog {

	/**
	 * Static and shared by every prompt from this class; each call to showPasswordDialog resets
	 * it, including for a prompt still open.
	 */
	static boolean unlocked = false;

	public static void showPasswordDialog(Activity activity, Handler miscHandler, LockScreen.UnlockCallback callback, boolean showFingerPrint) {
		// Cleared first so that an earlier successful unlock cannot stop this dialog's dismissal
		// from reporting onFallback(false).
		unlocked = false;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		// When no password has been saved, the default_password resource is the value to match.
		String		goalWord = pref.getString(activity.getString(R.string.pref_key_password), activity.getString(R.string.default_password));
		String		hint = pref.getString(activity.getString(R.string.pref_key_password_hint), activity.getString(R.string.default_password_hint));

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View	layout = inflater.inflate(R.layout.password_dialog_main, null);

		if(showFingerPrint)
			layout.findViewById(R.id.fingerprint_imageview).setVisibility(View.VISIBLE);

		final EditText 	passwordEditView = (EditText) layout.findViewById(R.id.pw_dlg_pw_edit);
		TextView 	passwordHintView = (TextView) layout.findViewById(R.id.pw_dlg_hint);

		passwordHintView.setText(" "+hint);

		/**
		 * Create dialog
		 */
		AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog));

		b.setView(layout);
		final AlertDialog		dlg = b.create();

		// Attached before show() so that any close, including back or an outside tap, passes
		// through the fallback check.
		dlg.setOnDismissListener(new PasswordDismissListener(callback));
		dlg.show();

		dlg.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// event: detecting correct pw while typing
		if (pref.getBoolean(activity.getString(R.string.pref_key_auto_password_checking), true)) {
			// Auto-checking is on when the preference is absent; the watcher then unlocks the
			// moment the text equals the password.
			passwordEditView.addTextChangedListener(new PasswordTextWatcher(goalWord, passwordEditView, callback, dlg));
		}

		// event: detecting DONE button of soft keyboard
		passwordEditView.setOnEditorActionListener(new PasswordEditorActionListener(goalWord, passwordEditView, callback, dlg, activity));

		// event: Click on OK
		layout.findViewById(R.id.pw_dlg_ok_btn).setOnClickListener(new PasswordOkClickListener(goalWord, passwordEditView, callback, dlg, activity));

		// event: Click on INIT
		layout.findViewById(R.id.lock_init_btn).setOnClickListener(new PasswordInitClickListener(activity, miscHandler, dlg, callback));
	}

	static void onPasswordCorrect(LockScreen.UnlockCallback callback, Dialog dlg) {
		// Set before dismiss() because PasswordDismissListener reads it; without it a correct
		// entry would also report onFallback(false).
		unlocked = true;

		dlg.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dlg.dismiss();

		callback.onUnlocked();
	}

	static void showIncorrectFeedback(Context context, final EditText passwordEditView) {
		// reject: wrong password
		passwordEditView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
		passwordEditView.invalidate();
		// The field is emptied so the next attempt does not append to the rejected text.
		passwordEditView.setText("");

		Toast.makeText(context, R.string.toast_msg_password_incorrect, Toast.LENGTH_LONG).show();
	}
}
