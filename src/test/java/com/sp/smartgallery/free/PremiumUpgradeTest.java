/*
 * Runs the premium upgrade flow against the host helpers set up before each test: LicenseServer is
 * started and BillingStandIn is registered with the application, and tearDown clears the paid
 * product and calls LicenseServer.start again. openFromSettings reaches the upgrade screen through
 * the settings entry and keeps that settings screen, so a test can hand the upgrade result back to
 * it. Prices and licence answers arrive asynchronously, so tests poll with waitUntil, which
 * advances the main looper's clock and also sleeps in real time. Dialog assertions read the text
 * of every TextView in the latest showing dialog.
 */
package com.sp.smartgallery.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sp.ads.AdManager;
import com.sp.smartgallery.host.BillingStandIn;
import com.sp.smartgallery.host.DriveServer;
import com.sp.smartgallery.host.LicenseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PremiumUpgradeTest {
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Kept by openFromSettings so a test can deliver the upgrade screen's result back to it.
	 */
	private PreferencesActivity settings;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		LicenseServer.start();
		BillingStandIn.register(app);
	}

	@After
	public void tearDown() throws Exception {
		// Clearing the paid product makes every test start unpaid unless it sets one itself.
		BillingStandIn.setPaid(null);
		LicenseServer.start();
	}

	private static void waitUntil(BooleanSupplier done) throws Exception {
		// Up to 300 rounds, each advancing the looper 100 ms and sleeping 20 ms, so about 30 s of
		// looper time and 6 s of real time pass before the final assertion.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Settings, then its premium upgrade entry. */
	private PremiumUpgradeActivity openFromSettings() {
		settings = Robolectric.buildActivity(PreferencesActivity.class, new Intent()).setup().get();
		// Calls onPreferenceTreeClick directly, then builds the upgrade screen from the intent
		// that call started.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(),
				settings.findPreference(settings.getString(R.string.pref_key_premium_upgrade)));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(PremiumUpgradeActivity.class, intent).setup().get();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns an empty string when no dialog is showing, so contains checks simply fail.
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
	}

	private static String texts(View view) {
		// Walks the tree depth-first, adding each TextView's text and a newline, parents before
		// children.
		String s = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s += texts(((ViewGroup) view).getChildAt(i));
		}
		return s;
	}

	@Test
	public void premiumScreenLoadsAndShowsThePrices() throws Exception {
		PremiumUpgradeActivity activity = openFromSettings();
		// The loading progress dialog shows as soon as the screen is set up.
		assertEquals(app.getString(R.string.premium_upgrade_loading_info),
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Buttons stay disabled until prices arrive; the lifetime button turning on marks the end
		// of loading.
		assertFalse(activity.monthlyButton.isEnabled());
		waitUntil(() -> activity.lifetimeButton.isEnabled());
		assertTrue(activity.monthlyButton.getText().toString().endsWith("$0.99"));
		assertTrue(activity.annuallyButton.getText().toString().endsWith("$7.99"));
		assertTrue(activity.lifetimeButton.getText().toString().endsWith("$14.99"));
		// The progress dialog is closed once the prices are shown.
		assertFalse(activity.progressDialog.isShowing());
	}

	@Test
	public void buyingCompletesNoPurchaseAndTheAppStaysFree() throws Exception {
		PremiumUpgradeActivity activity = openFromSettings();
		waitUntil(() -> activity.annuallyButton.isEnabled());
		activity.annuallyButton.performClick();
		// The purchase ends in a dialog with the response error text; nothing is stored and ads
		// still show.
		assertTrue(dialogText().contains("Response error : 1"));
		assertNull(prefs.getString(app.getString(R.string.pref_key_purchase_info), null));
		assertTrue(AdManager.shouldShowAd(app));
		// Hands the upgrade screen's result code to settings using the intent the application
		// recorded; the title must not gain the premium suffix.
		shadowOf(settings).receiveResult(shadowOf(app).getNextStartedActivity(), shadowOf(activity).getResultCode(), null);
		assertFalse(settings.getTitle().toString().contains(app.getString(R.string.premium_menu_title)));
	}

	@Test
	public void oldPaidAccountIsRefusedByTheLicenceServer() throws Exception {
		DriveServer.addAccount(app, "user@mail.example", null);
		// The count is read first, so exactly one licence request must follow the button press.
		int asked = LicenseServer.requests;
		PremiumUpgradeActivity activity = openFromSettings();
		waitUntil(() -> activity.lifetimeButton.isEnabled());
		activity.findViewById(R.id.premium_upgrade_old_paid_btn).performClick();
		waitUntil(() -> dialogText().contains("No paid account found"));
		assertEquals(asked + 1, LicenseServer.requests);
		assertNull(prefs.getString(app.getString(R.string.pref_key_purchase_info), null));
	}

	@Test
	public void unreachableBillingServiceShowsTheErrorAndOkCloses() throws Exception {
		// Binding to the billing action fails, so the screen shows the error dialog, and its OK
		// button finishes the screen.
		shadowOf(app).declareActionUnbindable(BillingStandIn.BIND_ACTION);
		PremiumUpgradeActivity activity = openFromSettings();
		waitUntil(() -> dialogText().contains(app.getString(R.string.premium_upgrade_error_msg)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void galleryStartsTheDailyCheckWhichClearsAnUnlistedPurchase() throws Exception {
		// Stores a purchase value, as if the app had already been bought.
		prefs.edit().putString(app.getString(R.string.pref_key_purchase_info), "inapp").commit();
		com.sp.smartgallery.host.HostMedia.setUp();
		Robolectric.buildActivity(GalleryActivity.class).setup();
		// Eleven seconds of looper time let the gallery's delayed start-up work start
		// PurchaseCheckService.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Intent started = shadowOf(app).getNextStartedService();
		// Skips any other services the gallery started first.
		while (started != null && !PurchaseCheckService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		assertTrue(started != null);
		long checked = prefs.getLong(app.getString(R.string.pref_key_purchase_check_time), 0);
		assertTrue(checked > 0);

		// within the day a second gallery start does not check again
		Robolectric.buildActivity(GalleryActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(checked, prefs.getLong(app.getString(R.string.pref_key_purchase_check_time), 0));

		// Creating the service with the captured intent runs the check; since BillingStandIn lists
		// no purchase, the stored value is cleared.
		Robolectric.buildService(PurchaseCheckService.class, started).create();
		waitUntil(() -> prefs.getString(app.getString(R.string.pref_key_purchase_info), null) == null);
	}

	@Test
	public void aListedPurchaseStillNeedsTheLicenceServer() throws Exception {
		// Even with the lifetime product listed as paid, nothing is stored unless the licence
		// server confirms it.
		BillingStandIn.setPaid("premium_lifetime");
		PremiumUpgradeActivity activity = openFromSettings();
		waitUntil(() -> activity.lifetimeButton.isEnabled());
		assertNull(prefs.getString(app.getString(R.string.pref_key_purchase_info), null));
		assertTrue(AdManager.shouldShowAd(app));

		// A malformed licence address refuses as well.
		System.setProperty("smartgallery.license.host", "http://bad host");
		PremiumUpgradeActivity again = openFromSettings();
		waitUntil(() -> again.lifetimeButton.isEnabled());
		assertNull(prefs.getString(app.getString(R.string.pref_key_purchase_info), null));
		assertTrue(AdManager.shouldShowAd(app));
	}

	@Test
	public void aStoreAnswerWithoutExtrasIsAnError() throws Exception {
		PremiumUpgradeActivity activity = openFromSettings();
		waitUntil(() -> activity.lifetimeButton.isEnabled());
		// Calls onActivityResult directly with an empty intent, and the screen answers with the
		// response error dialog.
		activity.onActivityResult(1000, Activity.RESULT_CANCELED, new Intent());
		assertTrue(dialogText().contains("Response error : 0"));
	}
}
