package com.sp.smartgallery.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app under Robolectric as a device would. It puts media
 * on the emulated storage (-Dmedia=DIR, else a few made here), registers them in the MediaStore
 * stand-in, grants the manifest's permissions, launches the launcher activity, follows each
 * activity it starts, then writes a PNG of the screen (-Dshot=FILE, default
 * target/start-screen.png) and prints the texts shown. Its name keeps it out of the normal test
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		HostMedia.setUp();
		String media = System.getProperty("media");
		if (media != null && media.length() > 0) {
			HostMedia.addTree(new File(media));
		} else {
			HostMedia.addSamples();
		}
		Application app = RuntimeEnvironment.getApplication();
		BillingStandIn.register(app);
		LicenseServer.start();
		DriveServer.start();
		// The daily update check reads gallery_free_ver from -Dversions=DIR (none there: no dialog).
		new VersionServer(new File(System.getProperty("versions", "target/versions"))).start();
		DriveServer.addAccount(app, "user@mail.example", "host-token");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (intent != null) {
			System.out.println("start: " + intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			settle(activity);
			intent = Shadows.shadowOf(app).getNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				System.out.println("intent: " + intent);
				intent = null;
			}
			if (intent != null && !activity.isFinishing()) {
				// This screen stays open under the next one: its texts now.
				printTexts(activity.getWindow().getDecorView(), "  ");
			}
		}
		File shot = new File(System.getProperty("shot", "target/start-screen.png"));
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		shot.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + activity.getClass().getName() + " -> " + shot.getAbsolutePath());
		printTexts(root, "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			if (dialog instanceof AlertDialog) {
				CharSequence title = Shadows.shadowOf((AlertDialog) dialog).getTitle();
				System.out.println("  " + title);
			}
			printTexts(dialog.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Runs the main looper and gives the app's background threads time to post their results. */
	private static void settle(Activity activity) throws InterruptedException {
		View root = activity.getWindow().getDecorView();
		// Robolectric's paused main looper runs queued work only on idle(), unlike a device's, so
		// this loop idles it ten times with 100 ms sleeps (about a second for background threads)
		// and lays out again at 540 by 960 px, the w360dp-h640dp screen at hdpi's 1.5 density.
		for (int i = 0; i < 10; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 540, 960);
			Thread.sleep(100);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printTexts(View view, String indent) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
