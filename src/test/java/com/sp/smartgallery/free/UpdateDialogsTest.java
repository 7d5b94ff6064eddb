/*
 * Tests the startup dialogs (update details and rating prompt) and the daily update check, all
 * driven by default SharedPreferences. A VersionServer over a temporary folder starts before each
 * test and stops after it, and serve() writes the body it returns into gallery_free_ver in that
 * folder. checkForUpdate runs UpdateCheckTask to completion, idles the main looper, and treats any
 * dialog it finds as the store prompt, so it presses OK and checks the market link before
 * returning the dialog.
 */
package com.sp.smartgallery.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sp.smartgallery.free.database.GalleryDatabase;
import com.sp.smartgallery.host.HostMedia;
import com.sp.smartgallery.host.VersionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogsTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private Activity activity;
	private SharedPreferences prefs;
	private VersionServer server;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The server is built over the temporary folder that serve() writes into.
		server = new VersionServer(folder.getRoot());
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private AlertDialog showStartupDialogs() {
		// Clearing the shadow first makes a null result mean that this call showed no dialog.
		ShadowAlertDialog.reset();
		// showStartupDialogs only runs here, so the dialog returned below comes from this call
		// alone.
		UpdateDialogs.showStartupDialogs(activity);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateDetailsShowUntilOk() throws Exception {
		// The app was updated from version 1 to 2.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		prefs.edit().putInt("version", 1).commit();
		// Negative leaves the stored version at 1, so the details show again on the next start.
		click(showStartupDialogs(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, prefs.getInt("version", 0));
		// Only the positive button stores the new version, after which nothing is shown.
		click(showStartupDialogs(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, prefs.getInt("version", 0));
		assertNull(showStartupDialogs());
	}

	@Test
	public void ratingPromptOpensStoreOnce() {
		prefs.edit().putInt("version", 1).commit();
		long now = System.currentTimeMillis();
		String installKey = activity.getString(R.string.pref_key_install_date_dont_use_ad);
		// 86400000 ms is one day, so the install date is set to eight days ago.
		prefs.edit().putLong(installKey, now - 8 * 86400000L).commit();
		// No hidden pictures: no prompt.
		assertNull(showStartupDialogs());

		ContentValues row = new ContentValues();
		row.put("new_filename", "a.jpg");
		GalleryDatabase db = new GalleryDatabase(activity);
		db.insertRow("private_image", row);
		db.close();
		// With one hidden picture but a six-day-old install there is still no prompt, so the
		// threshold lies between six and eight days.
		prefs.edit().putLong(installKey, now - 6 * 86400000L).commit();
		assertNull(showStartupDialogs());

		prefs.edit().putLong(installKey, now - 8 * 86400000L).commit();
		// Accepting the prompt opens the market page, and the prompt never shows again.
		click(showStartupDialogs(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
		assertNull(showStartupDialogs());
	}

	private void serve(String body) throws Exception {
		Files.write(new File(folder.getRoot(), "gallery_free_ver").toPath(), body.getBytes("UTF-8"));
	}

	private void openStorePage(GalleryActivity gallery) {
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(gallery).getNextStartedActivity();
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
	}

	private AlertDialog checkForUpdate(String body) throws Exception {
		if (body != null) {
			serve(body);
		}
		// get() without setup() leaves the activity uncreated, so only the task built below checks
		// for updates.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).get();
		ShadowAlertDialog.reset();
		// Blocks for up to 20 seconds on the background part; the idle after it runs the posted
		// result that shows any dialog.
		new UpdateCheckTask(gallery, prefs).execute().get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			openStorePage(gallery);
		}
		return dialog;
	}

	@Test
	public void galleryStartAsksToUpdateOncePerDay() throws Exception {
		String timeKey = activity.getString(R.string.pref_key_update_check_time);
		// With this body served, the gallery's first start is expected to show the new-update
		// dialog.
		serve("1\n2");
		HostMedia.setUp();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// Polls for up to about ten seconds until the check-time key appears, which marks the
		// check as done.
		for (int i = 0; i < 1000 && !prefs.contains(timeKey); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.dialog_msg_new_update),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		openStorePage(gallery);
		// Checked today already: the next check waits for tomorrow.
		assertNull(checkForUpdate("3"));
		// Tomorrow, with the app's own version served: no dialog.
		prefs.edit().putLong(timeKey, System.currentTimeMillis() - 86400000L).commit();
		assertNull(checkForUpdate("1"));
		// A check that ran stores the current time again, so the key is less than a minute old.
		assertTrue(System.currentTimeMillis() - prefs.getLong(timeKey, 0) < 60000);
	}

	@Test
	public void unreachableServerOrBadBodyShowsNothing() throws Exception {
		String timeKey = activity.getString(R.string.pref_key_update_check_time);
		// A body that is not a number gives no dialog.
		assertNull(checkForUpdate("two"));
		// Nothing served.
		new File(folder.getRoot(), "gallery_free_ver").delete();
		assertNull(checkForUpdate(null));
		server.stop();
		assertNull(checkForUpdate(null));
		// No failed check stores a check time, so the next start tries again.
		assertTrue(!prefs.contains(timeKey));
		// Restarts the server so tearDown's stop has a running server to stop.
		server.start();
	}
}
