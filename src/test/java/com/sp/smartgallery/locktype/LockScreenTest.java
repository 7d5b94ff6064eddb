/*
 * Tests every way LockScreen unlocks: typed password or passcode, drawn pattern and fingerprint,
 * along with the lock-reset dialog, the running lock of GalleryActivity, and the related settings.
 * Each lock test writes the default SharedPreferences first, then startLock launches LockScreen
 * with a work type and the work number 42 and idles until its dialog shows. dialog() always reads
 * the newest dialog, and type() sets text and then idles. The result code and result intent of a
 * finished LockScreen are how the tests tell an unlock from a cancel, and answerLock passes them
 * back to the gallery that asked.
 */
package com.sp.smartgallery.locktype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sp.ads.MailRelay;
import com.sp.smartgallery.free.DrawingPatternActivity;
import com.sp.smartgallery.free.GalleryActivity;
import com.sp.smartgallery.free.PreferencesActivity;
import com.sp.smartgallery.free.R;
import com.sp.smartgallery.host.HostMedia;
import com.sp.smartgallery.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	private String str(int id) {
		return context.getString(id);
	}

	private LockScreen startLock(int workType) {
		Intent intent = new Intent(context, LockScreen.class);
		// The two extras are read back from the result intent, which echoes the number 42.
		intent.putExtra("EXTRA_UNLOCK_WORK_TYPE", workType);
		intent.putExtra("EXTRA_UNLOCK_WORK_NUMBER", 42);
		LockScreen lock = Robolectric.buildActivity(LockScreen.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return lock;
	}

	/**
	 * The lock UI lives in a dialog, so views are found through the newest one rather than the
	 * activity.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void type(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
		// Idles after the text change so work posted from it, such as an automatic password check,
		// runs before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertUnlocked(LockScreen lock) {
		assertTrue(lock.isFinishing());
		// Unlocking and cancelling both finish with RESULT_OK; the result intent's extras tell
		// them apart.
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
	}

	/** Draws through the cells numbered 0 to 8, row by row, as a finger would. */
	private static void draw(LockPatternView view, int... cells) {
		// Splits the view into a 3 by 3 grid of cells.
		float cw = view.getWidth() / 3f;
		float ch = view.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		float x = 0;
		float y = 0;
		for (int i = 0; i < cells.length; i++) {
			// Cell 5 lies in column 5 % 3 = 2 and row 5 / 3 = 1, so it is touched at (2.5 × cw,
			// 1.5 × ch).
			x = (cells[i] % 3 + 0.5f) * cw;
			y = (cells[i] / 3 + 0.5f) * ch;
			// The first cell starts the stroke with DOWN, the rest continue it with MOVE, all with
			// the same timestamp.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// UP at the last point ends the stroke so the view judges the pattern.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void passwordUnlocksAfterWrongOneIsRefused() {
		// Automatic checking is off, so typed text is only checked when OK is pressed.
		prefs.edit().putString(str(R.string.pref_key_password), "secret").putString(str(R.string.pref_key_password_hint), "my pet")
				.putBoolean(str(R.string.pref_key_auto_password_checking), false).commit();
		LockScreen lock = startLock(1);
		// The hint text starts with a leading space.
		assertEquals(" my pet", ((TextView) dialog().findViewById(R.id.pw_dlg_hint)).getText().toString());

		type(R.id.pw_dlg_pw_edit, "wrong");
		dialog().findViewById(R.id.pw_dlg_ok_btn).performClick();
		EditText edit = (EditText) dialog().findViewById(R.id.pw_dlg_pw_edit);
		assertEquals(str(R.string.toast_msg_password_incorrect), ShadowToast.getTextOfLatestToast());
		// A wrong password sets an animation on the field, shows the incorrect toast and clears
		// the text.
		assertNotNull(edit.getAnimation());
		assertEquals("", edit.getText().toString());
		assertFalse(lock.isFinishing());

		type(R.id.pw_dlg_pw_edit, "secret");
		dialog().findViewById(R.id.pw_dlg_ok_btn).performClick();
		assertUnlocked(lock);
		assertEquals(42, shadowOf(lock).getResultIntent().getIntExtra("EXTRA_UNLOCK_WORK_NUMBER", -1));
	}

	@Test
	public void passwordAutoCheckOpensRunningLockWithoutOk() {
		// With no stored settings, typing the default password alone unlocks the screen, with no
		// OK press.
		LockScreen lock = startLock(0);
		type(R.id.pw_dlg_pw_edit, str(R.string.default_password));
		assertUnlocked(lock);
		// Work type 0 reports a successful unlock through EXTRA_MAIN_UNLOCK_SUCCESS.
		assertTrue(shadowOf(lock).getResultIntent().getBooleanExtra("EXTRA_MAIN_UNLOCK_SUCCESS", false));
	}

	@Test
	public void passcodeChecksOnDoneAndCancelReportsFailure() {
		prefs.edit().putString(str(R.string.pref_key_lock_type), str(R.string.array_item_value_lock_type_passcode))
				.putString(str(R.string.pref_key_passcode), "2580").putBoolean(str(R.string.pref_key_auto_password_checking), false).commit();
		LockScreen lock = startLock(0);
		assertEquals(" " + str(R.string.default_passcode_hint), ((TextView) dialog().findViewById(R.id.pw_dlg_hint)).getText().toString());
		type(R.id.pw_dlg_pw_edit, "1111");
		((EditText) dialog().findViewById(R.id.pw_dlg_pw_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(str(R.string.toast_msg_password_incorrect), ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());

		// Cancelling still finishes with RESULT_OK, but EXTRA_MAIN_UNLOCK_SUCCESS is false.
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertUnlocked(lock);
		assertFalse(shadowOf(lock).getResultIntent().getBooleanExtra("EXTRA_MAIN_UNLOCK_SUCCESS", true));

		// Work type 1 accepts the same passcode through the Done key.
		lock = startLock(1);
		type(R.id.pw_dlg_pw_edit, "2580");
		((EditText) dialog().findViewById(R.id.pw_dlg_pw_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertUnlocked(lock);
	}

	/** Draws the view on a canvas that records whether any line or dot is painted red (the error path). */
	private static boolean showsRed(View view) {
		// A one-element array lets the anonymous Canvas write the flag it returns.
		boolean[] red = {false};
		view.draw(new Canvas() {
			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
				// Compares only the RGB bits, so any alpha on the paint still counts as red.
				red[0] |= (paint.getColor() & 0xffffff) == (Color.RED & 0xffffff);
			}

			@Override
			public void drawCircle(float x, float y, float r, Paint paint) {
				red[0] |= (paint.getColor() & 0xffffff) == (Color.RED & 0xffffff);
			}
		});
		return red[0];
	}

	@Test
	public void drawnPatternIsSavedAndUnlocks() {
		DrawingPatternActivity drawing = Robolectric.setupActivity(DrawingPatternActivity.class);
		LockPatternView view = (LockPatternView) drawing.findViewById(R.id.pattern);
		TextView info = (TextView) drawing.findViewById(R.id.pattern_info_text);
		View left = drawing.findViewById(R.id.pattern_left_button);
		View right = drawing.findViewById(R.id.pattern_right_button);

		draw(view, 0, 1, 2);
		assertEquals(str(R.string.pattern_information_success), info.getText().toString());
		left.performClick(); // retry
		assertEquals(str(R.string.pattern_information_idle), info.getText().toString());
		// Right stays enabled after a valid first drawing, and pressing it moves on to
		// confirmation.
		draw(view, 0, 1, 2, 5, 8);
		right.performClick(); // continue
		assertEquals(str(R.string.pattern_information_idle_confirm), info.getText().toString());
		// A confirming drawing that differs shows the failure text and disables Right.
		draw(view, 0, 1, 2, 5);
		assertEquals(str(R.string.pattern_information_fail_confirm), info.getText().toString());
		assertFalse(right.isEnabled());
		draw(view, 0, 1, 2, 5, 8);
		assertEquals(str(R.string.pattern_information_success_confirm), info.getText().toString());
		right.performClick(); // save
		assertEquals(Activity.RESULT_OK, shadowOf(drawing).getResultCode());
		// Saving stores the pattern under pref_key_pattern.
		assertNotNull(prefs.getString(str(R.string.pref_key_pattern), null));

		prefs.edit().putString(str(R.string.pref_key_lock_type), str(R.string.array_item_value_lock_type_pattern)).commit();
		LockScreen lock = startLock(1);
		view = (LockPatternView) dialog().findViewById(R.id.pattern);
		// A wrong pattern leaves the lock open, paints the error path red and gives no haptic
		// feedback.
		draw(view, 0, 1, 2, 5);
		assertFalse(lock.isFinishing());
		assertTrue(showsRed(view)); // the error path
		assertEquals(-1, shadowOf(view).lastHapticFeedbackPerformed());

		// Stealth mode hides the red error path, and vibration makes a wrong pattern give
		// VIRTUAL_KEY feedback.
		prefs.edit().putBoolean(str(R.string.pref_key_pattern_stealth_enable), true)
				.putBoolean(str(R.string.pref_key_pattern_vibration_enable), true).commit();
		lock = startLock(1);
		view = (LockPatternView) dialog().findViewById(R.id.pattern);
		draw(view, 0, 1, 2, 5);
		assertFalse(showsRed(view));
		assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(view).lastHapticFeedbackPerformed());
		draw(view, 0, 1, 2, 5, 8);
		assertUnlocked(lock);
	}

	@Test
	public void drawingCancelledFromIdleStoresNothing() {
		DrawingPatternActivity drawing = Robolectric.setupActivity(DrawingPatternActivity.class);
		// Left at the idle stage cancels the drawing and stores no pattern.
		drawing.findViewById(R.id.pattern_left_button).performClick();
		assertTrue(drawing.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(drawing).getResultCode());
		assertNull(prefs.getString(str(R.string.pref_key_pattern), null));
	}

	@Test
	public void patternTypeWithoutPatternFallsBackToPassword() {
		prefs.edit().putString(str(R.string.pref_key_lock_type), str(R.string.array_item_value_lock_type_pattern)).commit();
		// Pattern is the lock type but no pattern is stored, so the password dialog shows instead.
		startLock(1);
		assertNotNull(dialog().findViewById(R.id.pw_dlg_pw_edit));
		assertNull(dialog().findViewById(R.id.pattern));
	}

	@Test
	public void enrolledFingerUnlocks() {
		ShadowFingerprintManager fm = Shadow.extract(context.getSystemService(FingerprintManager.class));
		fm.setIsHardwareDetected(true);
		// One enrolled fingerprint makes the fingerprint icon visible, and a successful scan
		// unlocks.
		fm.setDefaultFingerprints(1);
		LockScreen lock = startLock(1);
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.fingerprint_imageview).getVisibility());
		fm.authenticationSucceeds();
		assertUnlocked(lock);
	}

	private AlertDialog openReset() {
		startLock(1);
		// The reset button opens an alert dialog, which then becomes the newest dialog.
		dialog().findViewById(R.id.lock_init_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) dialog();
	}

	@Test
	public void emailedCodeResetsPassword() throws Exception {
		prefs.edit().putString(str(R.string.pref_key_password), "lost").putString(str(R.string.pref_key_lock_init_registered_email), "me@example.com").commit();
		// The relay records each mail it gets as a map holding "to" and "body".
		MailRelay relay = new MailRelay();
		relay.start();
		try {
			AlertDialog reset = openReset();
			reset.findViewById(R.id.lock_init_main_email_req_btn).performClick();
			// Sending works in the background, so this polls for up to ten seconds for the success
			// toast.
			long end = System.currentTimeMillis() + 10000;
			while (!str(R.string.toast_msg_lock_init_email_send_success).equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, relay.messages.size());
			assertEquals("me@example.com", relay.messages.get(0).get("to"));
			// The mail body carries a six-digit code in square brackets.
			Matcher code = Pattern.compile("\\[(\\d{6})\\]").matcher(relay.messages.get(0).get("body"));
			assertTrue(code.find());

			((EditText) reset.findViewById(R.id.lock_init_main_email_num_edittext)).setText(code.group(1));
			reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(str(R.string.toast_msg_lock_init_success), ShadowToast.getTextOfLatestToast());
			// A correct code restores the default password and the password lock type.
			assertEquals(str(R.string.default_password), prefs.getString(str(R.string.pref_key_password), null));
			assertEquals(str(R.string.array_item_value_lock_type_password), prefs.getString(str(R.string.pref_key_lock_type), null));
			assertNotNull(dialog().findViewById(R.id.pw_dlg_pw_edit)); // the password dialog comes back
		} finally {
			relay.stop();
		}
	}

	@Test
	public void wrongCodeIsRefused() {
		prefs.edit().putString(str(R.string.pref_key_password), "lost").putString(str(R.string.pref_key_lock_init_registered_email), "me@example.com").commit();
		AlertDialog reset = openReset();
		((EditText) reset.findViewById(R.id.lock_init_main_email_num_edittext)).setText("12345");
		reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(R.string.toast_msg_lock_init_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("lost", prefs.getString(str(R.string.pref_key_password), null));
	}

	@Test
	public void rightAnswerResetsPasscode() {
		prefs.edit().putString(str(R.string.pref_key_lock_type), str(R.string.array_item_value_lock_type_passcode))
				.putString(str(R.string.pref_key_lock_init_registered_question), "Pet?")
				.putString(str(R.string.pref_key_lock_init_registered_answer), "Rex").commit();
		AlertDialog reset = openReset();
		((Spinner) reset.findViewById(R.id.lock_init_method_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, reset.findViewById(R.id.lock_init_qa_layout).getVisibility());
		((EditText) reset.findViewById(R.id.lock_init_main_answer_edittext)).setText("Rex");
		reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(str(R.string.toast_msg_lock_init_success), ShadowToast.getTextOfLatestToast());
		assertEquals(str(R.string.array_item_value_lock_type_password), prefs.getString(str(R.string.pref_key_lock_type), null));
	}

	@Test
	public void resetWithNothingRegisteredSaysSo() {
		// With no email or question registered, opening reset only shows a toast.
		openReset();
		assertEquals(str(R.string.toast_msg_there_no_registered_lock_init_method), ShadowToast.getTextOfLatestToast());
	}

	/** Answers the lock screen the gallery asked for: the default password, or a cancel. */
	private static void answerLock(GalleryActivity gallery, boolean unlock) {
		// The gallery must have asked for LockScreen; its intent is replayed as a real activity.
		Intent asked = shadowOf(gallery).getNextStartedActivity();
		assertEquals(LockScreen.class.getName(), asked.getComponent().getClassName());
		LockScreen lock = Robolectric.buildActivity(LockScreen.class, asked).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		if (unlock) {
			// Typing alone unlocks here, because automatic checking is left on.
			type(R.id.pw_dlg_pw_edit, "0000");
		} else {
			dialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The lock's result code and intent are handed back as the gallery's activity result.
		shadowOf(gallery).receiveResult(asked, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void runningLockAsksOnResumeAndCancelClosesGallery() {
		HostMedia.setUp();
		// The running lock is turned on, so starting the gallery asks for the lock.
		prefs.edit().putBoolean(str(R.string.pref_key_how_to_use), false)
				.putBoolean(str(R.string.pref_key_running_lock), true).commit();
		ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
		GalleryActivity gallery = controller.get();
		answerLock(gallery, true);
		assertFalse(gallery.isFinishing());
		// Resuming from the lock screen itself must not ask again.
		controller.pause().resume(); // back from the lock screen
		assertNull(shadowOf(gallery).getNextStartedActivity());
		// A full stop and restart, as after another app, asks again.
		controller.pause().stop().restart().start().resume(); // back from another app
		answerLock(gallery, true);

		gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// Cancelling the lock on a fresh gallery closes the gallery.
		answerLock(gallery, false);
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void settingsOpenOnlyAfterUnlock() {
		HostMedia.setUp();
		prefs.edit().putBoolean(str(R.string.pref_key_how_to_use), false).commit();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// Choosing settings first asks for the lock; a cancel opens nothing.
		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.default_menu_settings));
		answerLock(gallery, false);
		assertNull(shadowOf(gallery).getNextStartedActivity());

		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.default_menu_settings));
		answerLock(gallery, true);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recoveryEmailAndAnswerAreRegisteredInSettings() {
		PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
		// Clicking the lock-reset setting opens its registration dialog.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(str(R.string.pref_key_lock_init_settings)));
		AlertDialog d = (AlertDialog) dialog();
		((EditText) d.findViewById(R.id.lock_init_email_edittext)).setText("not mail");
		// An invalid email shows a toast and keeps the dialog open.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(str(R.string.toast_msg_invalid_email), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		((EditText) d.findViewById(R.id.lock_init_email_edittext)).setText("me@example.com");
		((EditText) d.findViewById(R.id.lock_init_question_edittext)).setText("Pet?");
		((EditText) d.findViewById(R.id.lock_init_answer_edittext)).setText("Rex");
		// Valid values save the email and answer and close the dialog.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("me@example.com", prefs.getString(str(R.string.pref_key_lock_init_registered_email), null));
		assertEquals("Rex", prefs.getString(str(R.string.pref_key_lock_init_registered_answer), null));
		assertFalse(d.isShowing());
	}

	@Test
	public void fingerprintPreferenceOnlyWithSensor() {
		String key = str(R.string.pref_key_use_fingerprint);
		// Without fingerprint hardware the preference is absent; with hardware detected it is
		// listed.
		assertNull(Robolectric.setupActivity(PreferencesActivity.class).findPreference(key));
		ShadowFingerprintManager fm = Shadow.extract(context.getSystemService(FingerprintManager.class));
		fm.setIsHardwareDetected(true);
		assertNotNull(Robolectric.setupActivity(PreferencesActivity.class).findPreference(key));
	}
}
