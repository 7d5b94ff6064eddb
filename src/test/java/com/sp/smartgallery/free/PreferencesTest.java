/*
 * Drives the settings screen under Robolectric and checks what each setting changes: stored
 * preferences, the result extras sent back to the gallery, and the screens or gallery state seen
 * afterwards. setUp builds a fresh settings screen before each test. openFromGallery replaces it
 * with one started by the gallery's own settings action, and backToGallery hands that screen's
 * result back to the gallery. The click, choose and clickDialog helpers each drain the main
 * looper, so posted work and dialogs settle before any assertion. openFromGallery must run before
 * backToGallery or asksForLockOnReturn, since both use the gallery controller and the recorded
 * open intent.
 */
package com.sp.smartgallery.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sp.ads.AdManager;
import com.sp.smartgallery.host.HostMedia;
import com.sp.smartgallery.locktype.LockScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * The settings screen the helpers act on; openFromGallery and clearCacheDeletesTheFiles
	 * replace it, so pref and click always reach the latest one.
	 */
	private PreferencesActivity activity;
	private SharedPreferences prefs;
	/**
	 * Built lazily by the first openFromGallery in a test and reused afterwards, so a second
	 * opening returns results to the same gallery instance.
	 */
	private ActivityController<GalleryActivity> gallery;
	/**
	 * The intent the gallery used to start settings; backToGallery passes it so the result is
	 * delivered as the reply to that request.
	 */
	private Intent open;

	@Before
	public void setUp() {
		// Called before the settings screen is built, so the screen starts after it.
		HostMedia.setUp();
		activity = Robolectric.buildActivity(PreferencesActivity.class, new Intent()).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/** The gallery's Settings menu action: opens the settings for request 2. */
	private void openFromGallery() {
		// Only the first call builds the gallery; idling lets its start-up work finish before the
		// settings action runs.
		if (gallery == null) {
			gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
			idle();
		}
		// Runs the gallery's settings action directly and captures the intent it started, then
		// builds settings from that exact intent so its result can be routed back.
		new OpenPreferencesRunnable(gallery.get()).run();
		open = shadowOf(gallery.get()).getNextStartedActivity();
		activity = Robolectric.buildActivity(PreferencesActivity.class, open).setup().get();
	}

	private GalleryActivity backToGallery() {
		// Finishing first fixes the result code and intent that receiveResult then hands to the
		// gallery; idle lets the gallery's reaction run.
		activity.finish();
		shadowOf(gallery.get()).receiveResult(open, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();
		return gallery.get();
	}

	/** Leaves the gallery and comes back: whether it asks for the lock. */
	private boolean asksForLockOnReturn() {
		// Runs a full background-and-foreground cycle; the lock request is judged only by whether
		// the next started activity is LockScreen.
		gallery.pause().stop().restart().start().resume();
		idle();
		Intent next = shadowOf(gallery.get()).getNextStartedActivity();
		// A null intent means nothing was started, so no lock was asked for.
		return next != null && next.getComponent().getClassName().equals(LockScreen.class.getName());
	}

	private Preference pref(int key) {
		// Looks entries up by their resource key string; null means the entry is not on the screen
		// now, which several tests assert on purpose.
		return activity.findPreference(activity.getString(key));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int key) {
		pref(key).performClick(activity.getPreferenceScreen());
		idle();
	}

	private void choose(int key, String value) {
		click(key);
		// The click opens the list dialog, and the row index comes from the ListPreference's own
		// value list, so tests name values, not positions: choose(type, "passcode") taps whichever
		// row holds "passcode".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(((ListPreference) pref(key)).findIndexOfValue(value));
		idle();
	}

	private void clickDialog(int button) {
		// Always acts on the most recently shown alert dialog, so it must follow the click that
		// opened it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private boolean resultHas(String extra) {
		// True only when the result is OK and the extra is present and true; a missing extra
		// counts as false.
		return shadowOf(activity).getResultCode() == Activity.RESULT_OK
				&& shadowOf(activity).getResultIntent().getBooleanExtra(extra, false);
	}

	private String lockType() {
		// Null when no lock type has been stored yet.
		return prefs.getString(activity.getString(R.string.pref_key_lock_type), null);
	}

	@Test
	public void lockTypeShowsItsSettingsAndPatternFallsBack() {
		int type = R.string.pref_key_lock_type;
		// Passcode brings in the hint entry and removes the password entry.
		choose(type, "passcode");
		assertEquals("passcode", lockType());
		assertNotNull(pref(R.string.pref_key_passcode_hint));
		assertNull(pref(R.string.pref_key_password));

		// No pattern saved: asked to draw one; No goes back to the old type.
		choose(type, "pattern");
		assertNotNull(pref(R.string.pref_key_pattern_setting));
		// The pattern entry shows while the question is open; declining restores both the stored
		// type and the entries.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("passcode", lockType());
		assertNull(pref(R.string.pref_key_pattern_setting));

		// Yes draws it (request 2); a failed drawing goes back too.
		choose(type, "pattern");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Accepting must start the drawing screen as the next activity.
		Intent draw = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrawingPatternActivity.class.getName(), draw.getComponent().getClassName());
		// A cancelled drawing result restores passcode and shows the failure toast.
		shadowOf(activity).receiveResult(draw, Activity.RESULT_CANCELED, null);
		assertEquals("passcode", lockType());
		assertEquals(activity.getString(R.string.toast_pattern_draw_fail), ShadowToast.getTextOfLatestToast());

		// With a pattern saved no question is asked.
		prefs.edit().putString(activity.getString(R.string.pref_key_pattern), "[(row=0,clmn=0)]").commit();
		choose(type, "pattern");
		assertEquals("pattern", lockType());
		// The latest dialog is the list chooser, which closes after the pick, so no confirmation
		// dialog was shown on top of it.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void runningLockAndCacheSettingReachTheGallery() {
		openFromGallery();
		// Toggling both entries from their defaults must flag both changes in the same result
		// intent.
		click(R.string.pref_key_running_lock);
		click(R.string.pref_key_thumbnail_cache_enable);
		assertTrue(resultHas("EXTRA_IS_CHANGED_RUNNING_LOCK") && resultHas("EXTRA_IS_CHANGED_CACHE_ENABLE"));
		// Once the result arrives, the gallery's thumbnailCacheEnabled field must read false after
		// the cache toggle.
		assertFalse(backToGallery().thumbnailCacheEnabled);
		assertTrue(asksForLockOnReturn());

		// A second opening toggles the running lock back, so the same round trip no longer asks
		// for the lock.
		openFromGallery();
		click(R.string.pref_key_running_lock);
		backToGallery();
		assertFalse(asksForLockOnReturn());
	}

	@Test
	public void folderStyleAndFullScreenApplyOnTheNextStart() {
		choose(R.string.pref_key_folder_style, "icon");
		click(R.string.pref_key_full_screen_mode);
		assertEquals(activity.getString(R.string.toast_msg_full_screen_mode_notice), ShadowToast.getTextOfLatestToast());
		// These settings are read only when a gallery is built, so a new one is built: "icon"
		// turns thumbnails off and full screen sets FLAG_FULLSCREEN on its window.
		GalleryActivity next = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		assertFalse(next.useThumbnails);
		assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void pickedBackgroundRepaintsTheGallery() throws Exception {
		// Adds and scans an image, giving a content uri for the pick result to carry.
		Uri picture = HostMedia.scan(HostMedia.addImage("Pictures", "bg.png", Color.RED));
		openFromGallery();
		choose(R.string.pref_key_gallery_background, "selection");
		// Choosing "selection" starts a pick and leaves the stored value at "none" until a picture
		// comes back.
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("none", ((ListPreference) pref(R.string.pref_key_gallery_background)).getValue());
		// The returned picture is copied into the app's private file gallery_background.jpg, and
		// only then is "selection" stored.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(activity.getFileStreamPath("gallery_background.jpg").length() > 0);
		assertEquals("selection", ((ListPreference) pref(R.string.pref_key_gallery_background)).getValue());
		// The ads_layout view carries the background: a picked picture gives a BitmapDrawable, and
		// "none" gives a ColorDrawable.
		View frame = backToGallery().findViewById(R.id.ads_layout);
		assertTrue(frame.getBackground() instanceof BitmapDrawable);

		openFromGallery();
		choose(R.string.pref_key_gallery_background, "none");
		assertTrue(backToGallery().findViewById(R.id.ads_layout).getBackground() instanceof ColorDrawable);

		// The device's wallpaper shows behind the folders from the next start on.
		Bitmap wallpaper = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		wallpaper.eraseColor(Color.BLUE);
		WallpaperManager.getInstance(activity).setBitmap(wallpaper);
		openFromGallery();
		choose(R.string.pref_key_gallery_background, "wallpaper");
		// The wallpaper choice is applied only when a gallery is built, so a new one is made; its
		// background must hold the wallpaper's pixels at alpha 155.
		GalleryActivity next = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		BitmapDrawable shown = (BitmapDrawable) next.findViewById(R.id.ads_layout).getBackground();
		assertEquals(155, shown.getAlpha());
		assertTrue(shown.getBitmap().sameAs(wallpaper));
	}

	@Test
	public void hiddenModeTogglesTheLauncherEntry() {
		CheckBoxPreference hidden = (CheckBoxPreference) pref(R.string.pref_key_hidden_mode);
		ComponentName start = new ComponentName(activity, StartActivity.class);
		PackageManager pm = activity.getPackageManager();
		// The click alone leaves the box unticked; only the positive button of the confirming
		// dialog disables StartActivity's component and ticks it.
		click(R.string.pref_key_hidden_mode);
		assertFalse(hidden.isChecked());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(start));
		assertTrue(hidden.isChecked());
		// The second round re-enables the component and unticks the box.
		click(R.string.pref_key_hidden_mode);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(start));
		assertFalse(hidden.isChecked());
	}

	/**
	 * Sends an ordered outgoing-call broadcast with the number as its initial result data; the
	 * final receiver runs last and records what the app's receivers left, so null means the number
	 * was cleared.
	 */
	private String dial(String number) {
		// A one-element array lets the anonymous receiver write back to this method.
		final String[] data = new String[1];
		activity.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						data[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		// Idling delivers the broadcast before the recorded data is read.
		idle();
		return data[0];
	}

	@Test
	public void dialledRunNumberOpensTheGallery() {
		EditTextPreference number = (EditTextPreference) pref(R.string.pref_key_dial_run_number);
		click(R.string.pref_key_dial_run_number);
		number.getEditText().setText("#777");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The summary must end with the saved number in brackets.
		assertTrue(number.getSummary().toString().endsWith("(#777)"));

		// Any other number passes through unchanged and starts nothing; the saved one has its
		// result data cleared and starts the gallery from the application.
		assertEquals("#778", dial("#778"));
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		assertNull(dial("#777"));
		Intent gallery = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms and draining the looper each round so background work
	 * can post results; after about five seconds the final assertion fails the test.
	 */
	private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void clearCacheDeletesTheFiles() throws Exception {
		File cache = new File(GalleryActivity.CACHE_DIR, "thumb");
		cache.getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(cache, "rw");
		// Makes a 1024 * 1024 byte file before the screen is rebuilt, so the size is measured when
		// the screen starts.
		file.setLength(1024 * 1024);
		file.close();
		activity = Robolectric.buildActivity(PreferencesActivity.class, new Intent()).setup().get();
		final Preference pref = pref(R.string.pref_key_delete_cache);
		// The size is shown in MB with two decimals: 1048576 bytes reads as "(1.00MB)".
		waitFor(() -> pref.getSummary().toString().endsWith("(1.00MB)"));

		click(R.string.pref_key_delete_cache);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// After confirming, the summary drops to "(0.00MB)" and the file is gone.
		waitFor(() -> pref.getSummary().toString().endsWith("(0.00MB)"));
		assertFalse(cache.exists());
	}

	@Test
	public void mediaRecoveryFindsLostFiles() throws Exception {
		click(R.string.pref_key_media_recovery);
		// With no lost files, the click shows only a toast.
		assertEquals(activity.getString(R.string.no_lost_media_text), ShadowToast.getTextOfLatestToast());

		// Toggling the cache first checks that the recovery result still carries the cache-change
		// extra alongside its own.
		click(R.string.pref_key_thumbnail_cache_enable);
		File lost = new File(HostMedia.dir(".smartgalleryfree/media/image/private"), "lost.jpg");
		// An empty file placed in the private image folder is what recovery should find.
		lost.createNewFile();
		click(R.string.pref_key_media_recovery);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Recovery ends in the background, so its result extra is polled for.
		waitFor(() -> resultHas("EXTRA_IS_RECORVERED_MEDIA"));
		assertTrue(resultHas("EXTRA_IS_CHANGED_CACHE_ENABLE"));
	}

	@Test
	public void linksSendTheirIntentsAndDialogsOpen() {
		// keys and sent are parallel arrays: each click must start one activity with the matching
		// action, and the last one is expected to carry none.
		int[] keys = {R.string.pref_key_email_to_password, R.string.pref_key_feedback, R.string.pref_key_spsoft_product,
				R.string.pref_key_protector_link, R.string.pref_key_privacy_policy, R.string.pref_key_translation_support};
		String[] sent = {Intent.ACTION_SENDTO, Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW, null};
		for (int i = 0; i < keys.length; i++) {
			click(keys[i]);
			assertEquals(sent[i], shadowOf(activity).getNextStartedActivity().getAction());
		}
		click(R.string.pref_key_gallery_share);
		// Sharing is wrapped in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		for (int key : new int[] {R.string.pref_key_open_license_info, R.string.pref_key_lock_init_settings}) {
			// Resetting keeps a dialog opened by the previous entry from passing the check.
			ShadowAlertDialog.reset();
			click(key);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	@Test
	public void premiumUpgradeDropsTheAdView() {
		openFromGallery();
		LinearLayout ads = (LinearLayout) gallery.get().findViewById(R.id.ads_layout);
		// Before the upgrade, the last child of ads_layout is the ad view.
		assertTrue(AdManager.isAdView(ads.getChildAt(ads.getChildCount() - 1)));
		click(R.string.pref_key_premium_upgrade);
		Intent upgrade = shadowOf(activity).getNextStartedActivity();
		assertEquals(PremiumUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
		// An OK result from the upgrade screen adds the premium suffix to the title, sets the
		// ad-state extra and removes the upgrade entry.
		shadowOf(activity).receiveResult(upgrade, Activity.RESULT_OK, new Intent());
		assertTrue(activity.getTitle().toString().endsWith(" - " + activity.getString(R.string.premium_menu_title)));
		assertTrue(resultHas("EXTRA_IS_CHANGED_AD_STATE"));
		assertNull(pref(R.string.pref_key_premium_upgrade));
		backToGallery();
		// The same layout reference, read after the result reached the gallery, no longer ends
		// with an ad view.
		assertFalse(AdManager.isAdView(ads.getChildAt(ads.getChildCount() - 1)));
	}

	/**
	 * Idles, takes the next activity started by from, checks its guide type (-1 if the extra is
	 * missing, which fails) and builds the guide from that intent.
	 */
	private HowToUseActivity howToUse(Activity from, int type) {
		idle();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type, started.getIntExtra("EXTRA_HOW_TO_USE_TYPE", -1));
		return Robolectric.buildActivity(HowToUseActivity.class, started).setup().get();
	}

	@Test
	public void howToUseScreens() {
		// The gallery shows the main guide at start and the media guide when a folder opens.
		HostMedia.addSamples();
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// Start-up shows guide type 0; ticking its box and pressing OK finishes it and stores
		// false under pref_key_how_to_use.
		HowToUseActivity main = howToUse(g, 0);
		((CheckBox) main.findViewById(R.id.how_to_use_checkbox)).setChecked(true);
		main.findViewById(R.id.how_to_use_ok_btn).performClick();
		assertTrue(main.isFinishing());
		assertFalse(prefs.getBoolean(activity.getString(R.string.pref_key_how_to_use), true));

		// Clicking the first grid item opens a folder, which shows guide type 1.
		g.imageGrid.performItemClick(null, 0, 0);
		HowToUseActivity media = howToUse(g, 1);
		// The media guide's share button starts guide type 2 on top of it.
		media.findViewById(R.id.how_to_use_share_btn).performClick();
		HowToUseActivity share = howToUse(media, 2);
		media.findViewById(R.id.how_to_use_ok_btn).performClick();
		// Pressing OK without ticking the box leaves pref_key_how_to_use_media true.
		assertTrue(prefs.getBoolean(activity.getString(R.string.pref_key_how_to_use_media), true));
		share.findViewById(R.id.how_to_use_ok_btn).performClick();
		assertTrue(share.isFinishing());
		// A reload of the open folder shows no guide.
		g.createUnlockRunnable(0).run();
		idle();
		assertNull(shadowOf(g).getNextStartedActivity());

		// With the main guide's box ticked, the next start shows no guide.
		GalleryActivity again = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();
		Intent next = shadowOf(again).getNextStartedActivity();
		// Something else may start, but not the guide.
		assertTrue(next == null || !next.getComponent().getClassName().equals(HowToUseActivity.class.getName()));
	}
}
