/*
 * Robolectric tests of starting the gallery and of its main screen: the launch chain, folder and
 * media listings, sorting, selection, back navigation, video playback, preference-driven looks,
 * storage dialogs and the ad area. setUp seeds the same sample media before each test. start
 * builds GalleryActivity into the shared controller and activity fields and idles the main looper,
 * so title, folder and tapFolder always act on the latest start. Media type 0 is the pictures page
 * and 1 the videos page throughout.
 */
package com.sp.smartgallery.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.ads.AdManager;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;
import com.sp.smartgallery.free.database.GalleryDatabase;
import com.sp.smartgallery.host.HostMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryStartTest {

	/**
	 * Both are replaced by every start and by recreate, and the helpers below always read the
	 * current pair.
	 */
	private ActivityController<GalleryActivity> controller;
	private GalleryActivity activity;

	@Before
	public void setUp() {
		HostMedia.setUp();
		HostMedia.addSamples();
	}

	private GalleryActivity start() {
		controller = Robolectric.buildActivity(GalleryActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	private void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Any mediaType other than 0 reads the videos page.
	 */
	private String title(int mediaType) {
		View page = mediaType == 0? activity.imagePage : activity.videoPage;
		return ((TextView) page.findViewById(R.id.gallery_title_text)).getText().toString();
	}

	/**
	 * Valid only while the pictures page lists folders. Once a folder is open, imageFolders holds
	 * MediaItem entries and this cast fails.
	 */
	private CacheEntry folder(int index) {
		return (CacheEntry) activity.imageFolders.get(index);
	}

	/**
	 * index is the adapter position. The view is passed as null and the id as 0.
	 */
	private void tapFolder(int mediaType, int index) {
		(mediaType == 0? activity.imageGrid : activity.videoGrid).performItemClick(null, index, 0);
	}

	/**
	 * Only the key-down event is sent, straight to onKeyDown.
	 */
	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The looper is idled afterwards so work posted by the click has run before the next
	 * assertion.
	 */
	private void chooseInLatestDialog(int item) {
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void launcherLeadsToGalleryListingFoldersWithCountsAndCovers() throws Exception {
		// Each step of the launch is built from the intent the previous one started:
		// StartActivity, then PermissionCheckActivity, then GalleryActivity.
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PermissionCheckActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(PermissionCheckActivity.class, next).setup();
		next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(GalleryActivity.class, next).setup();
		activity = controller.get();

		assertEquals("Pictures", title(0));
		assertEquals(2, activity.imageFolders.size());
		assertEquals("Camera", folder(0).name);
		assertEquals(2, folder(0).fileCount);
		assertEquals("Trip", folder(1).name);
		assertEquals(1, folder(1).fileCount);
		assertEquals("Videos", title(1));
		assertEquals("Movies", ((CacheEntry) activity.videoFolders.get(0)).name);
		// Covers arrive asynchronously. Polling at most 50 times with 100 ms sleeps gives Trip's
		// first thumbnail up to 5 seconds.
		for (int i = 0; i < 50 && folder(1).thumbnails[0] == null; i++) {
			Thread.sleep(100);
			idle();
		}
		assertNotNull(folder(1).thumbnails[0]);

		// The page in use when the gallery closes is the one the next start shows.
		Shadows.shadowOf(activity).clickMenuItem(R.id.default_menu_change_media_list);
		// The full pause, stop and destroy sequence runs before the new start reads the saved
		// page.
		controller.pause().stop().destroy();
		assertEquals(1, start().getMediaType());
	}

	@Test
	public void deniedStoragePermissionShowsTheRationaleOrEndsTheCheck() {
		String write = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(write);
		// The check screen is expected to start PermissionActivity with the missing permission as
		// the first entry of EXTRA_PERMISSIONS.
		PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class).setup().get();
		Intent ask = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(write, ask.getStringArrayExtra("EXTRA_PERMISSIONS")[0]);
		PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
		// No rationale offered any more: denied for good, so the rationale dialog names it.
		permission.onRequestPermissionsResult(0, new String[] {write}, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(permission.isFinishing());
		assertFalse(check.isFinishing());
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("WRITE_EXTERNAL_STORAGE"));

		// Once a rationale is offered, the same denial finishes the check screen itself.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(write, true);
		check = Robolectric.buildActivity(PermissionCheckActivity.class).setup().get();
		ask = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(PermissionActivity.class, ask).setup().get()
		.onRequestPermissionsResult(0, new String[] {write}, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(check.isFinishing());
	}

	@Test
	public void menuSwitchesBetweenPicturesAndVideos() {
		start();
		assertEquals(0, activity.getMediaType());
		// Each click of this menu item toggles the page between 0 and 1.
		Shadows.shadowOf(activity).clickMenuItem(R.id.default_menu_change_media_list);
		assertEquals(1, activity.getMediaType());
		Shadows.shadowOf(activity).clickMenuItem(R.id.default_menu_change_media_list);
		assertEquals(0, activity.getMediaType());
	}

	@Test
	public void folderViewShowsAllPublicOrPrivateFolders() {
		// A private_image row in bucket Secret adds a third, private folder, listed after the two
		// public ones.
		GalleryDatabase db = new GalleryDatabase(RuntimeEnvironment.getApplication());
		ContentValues row = new ContentValues();
		row.put("new_filename", "1a.png");
		row.put("original_path", "/x/Secret/a.png");
		row.put("bucket_id", 7);
		row.put("bucket_name", "Secret");
		db.insertRow("private_image", row);
		db.close();
		start();
		assertEquals(3, activity.imageFolders.size());
		assertTrue(folder(2).isPrivate);

		Shadows.shadowOf(activity).clickMenuItem(R.id.default_menu_folder_view);
		// Dialog item 2 keeps only private folders and item 1 only public ones. The last choice is
		// saved as the folder view type preference.
		chooseInLatestDialog(2);
		assertEquals(1, activity.imageFolders.size());
		assertEquals("Secret", folder(0).name);
		Shadows.shadowOf(activity).clickMenuItem(R.id.default_menu_folder_view);
		chooseInLatestDialog(1);
		assertEquals(2, activity.imageFolders.size());
		assertFalse(folder(0).isPrivate || folder(1).isPrivate);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
				.getInt(activity.getString(R.string.pref_key_folder_view_type), -1));
	}

	@Test
	public void sortsFolderListAndEachFolder() {
		start();
		Shadows.shadowOf(activity).clickMenuItem(R.id.default_menu_sort);
		// Sort item 3 puts Trip before Camera. Tapping index 1 afterwards opens Camera, the folder
		// at that position after sorting.
		chooseInLatestDialog(3);
		assertEquals("Trip", folder(0).name);
		assertEquals("Camera", folder(1).name);

		tapFolder(0, 1);
		// A camera folder starts newest first; the name sort is kept for this folder.
		assertEquals(1, activity.imageFolder.sortType);
		Shadows.shadowOf(activity).clickMenuItem(R.id.default_menu_sort);
		// Sort item 2 lists IMG_0001 first. It is saved under a key holding this folder's bucket
		// id, so each folder keeps its own order.
		chooseInLatestDialog(2);
		assertTrue(((MediaItem) activity.imageFolders.get(0)).path.endsWith("IMG_0001.png"));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity)
				.getInt("pref_key_folder_sort_image_" + activity.imageFolder.bucketId, -1));
	}

	@Test
	public void twoCameraFoldersOfDcimSortAlikeByName() {
		// A second Camera folder under DCIM/Old gives two folders with the same name, and the name
		// comparator must call them equal in both orders.
		HostMedia.addImage("DCIM/Old/Camera", "IMG_0003.png", android.graphics.Color.RED);
		start();
		assertEquals("Camera", folder(0).name);
		assertEquals("Camera", folder(1).name);
		GalleryNameComparator byName = new GalleryNameComparator(activity, true);
		assertEquals(0, byName.compare(folder(0), folder(1)));
		assertEquals(0, byName.compare(folder(1), folder(0)));
	}

	@Test
	public void openFolderShowsItsMediaAndAnEmptyFolderItsText() throws Exception {
		start();
		tapFolder(0, 0);
		// The title adds the file count in parentheses, and the grid holds that many items.
		assertEquals("Camera(2)", title(0));
		assertEquals(2, activity.imageGrid.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.imagePage.findViewById(R.id.slide_show_btn).getVisibility());
		View root = activity.getWindow().getDecorView();
		MediaItem first = (MediaItem) activity.imageFolders.get(0);
		for (int i = 0; i < 50 && first.thumbnail == null; i++) {
			// Laying the grid out scrolls it, which drives the thumbnail loader.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Thread.sleep(100);
			idle();
		}
		assertNotNull(first.thumbnail);
		back();

		// After Trip's rows are removed from MediaStore, its stale CacheEntry is loaded again
		// directly. This gives a count of 0 and shows the empty folder text.
		RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?", new String[] {"Trip"});
		CacheEntry trip = folder(1);
		activity.imageFolder = trip;
		activity.loadFolderContents(0, trip.bucketId);
		assertEquals("Trip(0)", title(0));
		assertEquals(View.VISIBLE, activity.imagePage.findViewById(R.id.empty_folder_text).getVisibility());
	}

	@Test
	public void anOpenFolderIsOpenAgainAfterRecreation() {
		start();
		tapFolder(0, 1);
		// After recreation the pictures page shows the open Trip folder (folder mode false). The
		// videos page, never opened, is still in folder mode.
		activity = controller.recreate().get();
		idle();
		assertFalse(activity.imageFolderMode);
		assertEquals("Trip(1)", title(0));
		assertTrue(activity.videoFolderMode);
	}

	@Test
	public void longPressSelectsAndTheSelectionMenuChangesIt() {
		start();
		tapFolder(0, 0);
		activity.imageGrid.getOnItemLongClickListener().onItemLongClick(activity.imageGrid, null, 0, 0);
		// While selecting, the title shows checked/total, and a plain tap checks another item
		// instead of opening it.
		assertEquals("Camera(1/2)", title(0));
		assertEquals(View.VISIBLE, activity.imagePage.findViewById(R.id.menu_layout).getVisibility());
		activity.imageGrid.performItemClick(null, 1, 0);
		assertEquals("Camera(2/2)", title(0));

		activity.imagePage.findViewById(R.id.media_selection_btn).performClick();
		// Selection menu item 1 unchecks everything and item 2 checks everything. Item 0 leaves a
		// full selection at 2/2.
		chooseInLatestDialog(1);
		assertEquals("Camera(0/2)", title(0));
		activity.imagePage.findViewById(R.id.media_selection_btn).performClick();
		chooseInLatestDialog(2);
		assertEquals("Camera(2/2)", title(0));
		activity.imagePage.findViewById(R.id.media_selection_btn).performClick();
		chooseInLatestDialog(0);
		assertEquals("Camera(2/2)", title(0));
	}

	@Test
	public void backStepsOutOfSelectionFolderAndThenTheApp() {
		start();
		tapFolder(0, 0);
		activity.imageGrid.getOnItemLongClickListener().onItemLongClick(activity.imageGrid, null, 0, 0);
		// Back leaves one level at a time: the selection, then the open folder, then the folder
		// list. At the list, the first press does not finish the activity and the second does.
		back();
		assertEquals("Camera(2)", title(0));
		assertFalse(activity.imageFolderMode);
		back();
		assertTrue(activity.imageFolderMode);
		assertEquals("Pictures", title(0));
		back();
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingAVideoOpensThePlayer() {
		start();
		Shadows.shadowOf(activity).clickMenuItem(R.id.default_menu_change_media_list);
		tapFolder(1, 0);
		assertEquals("Movies(1)", title(1));
		activity.videoGrid.performItemClick(null, 0, 0);
		Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertTrue(play.getData().toString().endsWith("clip.mp4"));

		// As on a device since Android 7, a file Uri may not leave the app: the player gets a
		// content Uri, and when the only player takes file Uris alone, a toast says none is found.
		StrictMode.enableDeathOnFileUriExposure();
		try {
			activity.videoGrid.performItemClick(null, 0, 0);
			assertEquals("content", Shadows.shadowOf(activity).getNextStartedActivity().getData().getScheme());
			ResolveInfo player = new ResolveInfo();
			player.activityInfo = new ActivityInfo();
			player.activityInfo.packageName = "com.example.player";
			player.activityInfo.name = "com.example.player.Play";
			// The player is registered only for the first intent, which has a file Uri.
			// checkActivities(true) makes starting an unresolved intent fail, so the content Uri
			// intent finds no player.
			Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(play, player);
			Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			activity.videoGrid.performItemClick(null, 0, 0);
			assertEquals(activity.getString(R.string.toast_msg_no_found_video_player), ShadowToast.getTextOfLatestToast());
		} finally {
			// StrictMode settings apply to the whole process, so they are reset here to keep later
			// tests from inheriting them.
			StrictMode.disableDeathOnFileUriExposure();
		}
	}

	@Test
	public void backgroundAndFolderStyleFollowThePreferences() throws Exception {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// An 8 x 8 JPEG is written as gallery_background.jpg before start. With the selection
		// background, the frame's background is expected at alpha 155, and the icon folder style
		// turns thumbnails off.
		prefs.edit().putString("pref_key_folder_style", "icon").putString("pref_key_gallery_background", "selection").commit();
		try (java.io.OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("gallery_background.jpg", Context.MODE_PRIVATE)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
			.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		start();
		View frame = activity.findViewById(R.id.ads_layout);
		assertEquals(155, frame.getBackground().getAlpha());
		assertFalse(activity.useThumbnails);
		assertEquals(null, folder(0).thumbnails[0]);

		prefs.edit().putString("pref_key_gallery_background", "none").commit();
		// Switching the preference to none takes effect through onActivityResult with the
		// changed-background flag, which leaves a plain black ColorDrawable.
		activity.onActivityResult(2, android.app.Activity.RESULT_OK, new Intent().putExtra("EXTRA_IS_CHANGED_BACKGROUND", true));
		assertEquals(android.graphics.Color.BLACK, ((ColorDrawable) frame.getBackground()).getColor());
	}

	@Test
	public void withoutStorageTheSdCardDialogEndsTheApp() {
		// Storage reported as unmounted before start brings up the insert-card dialog, and its
		// positive button ends the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.sd_card_insert_text), Shadows.shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storageGoingAwayShowsTheSdCardDialog() {
		start();
		// An unmount broadcast after start shows the same dialog.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage")));
		idle();
		assertEquals(activity.getString(R.string.sd_card_insert_text),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void unpaidShowsTheAdAndTheProtectorButton() {
		// A brand-new install waits its 15 days for the button.
		start();
		assertEquals(View.GONE, activity.imagePage.findViewById(R.id.protector_ad_btn).getVisibility());
		controller.pause().stop().destroy();
		// An install date 16 days back (16 x 86400000 ms) is past the 15-day wait.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(
				activity.getString(R.string.pref_key_install_date_dont_use_ad),
				System.currentTimeMillis() - 16 * 86400000L).commit();
		start();
		LinearLayout frame = (LinearLayout) activity.findViewById(R.id.ads_layout);
		// The ad view is expected as the last child of ads_layout.
		View ad = frame.getChildAt(frame.getChildCount() - 1);
		assertTrue(AdManager.isAdView(ad));
		View protector = activity.imagePage.findViewById(R.id.protector_ad_btn);
		assertEquals(View.VISIBLE, protector.getVisibility());
		// Clicking starts the store intent and hides the button on both pages.
		protector.performClick();
		Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.sp.protector.free", store.getDataString());
		assertEquals(View.GONE, protector.getVisibility());
		assertEquals(View.GONE, activity.videoPage.findViewById(R.id.protector_ad_btn).getVisibility());
		// Destroying the activity must also destroy the ad view.
		controller.pause().stop().destroy();
		assertTrue(((AdManager.AdView) ad).destroyed);

		// Clicked just now, so the next start keeps the button hidden.
		start();
		assertEquals(View.GONE, activity.imagePage.findViewById(R.id.protector_ad_btn).getVisibility());
	}
}
