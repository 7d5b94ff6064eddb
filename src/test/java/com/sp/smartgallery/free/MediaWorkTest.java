/*
 * Each test builds fresh storage with HostMedia (two Camera pictures, one Trip picture, one
 * three-second video), lets the shadow application answer ProgressService bindings, starts
 * GalleryActivity, then drives its UI through helpers. The helpers follow a fixed order: open
 * reaches a folder and passes the lock screen, select picks grid positions, click or menu starts a
 * job, and pickFolder, type and ok answer its dialogs. Background jobs run on the app's worker
 * thread, so waitFor turns the main looper until a condition holds. Results are read back from the
 * files, from MediaStore through media and images, and from the app's database through rows and
 * field.
 */
package com.sp.smartgallery.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Work on media and folders from the main screen: each job runs from the selection menu,
 * the media work button or the folder long-press menu, and is checked in the files, the MediaStore
 * rows and the private_image / private_video rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaWorkTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Only created in setUp; a test that needs its foreground notification starts it with the
	 * intent the app sent.
	 */
	private ServiceController<ProgressService> service;
	private GalleryActivity activity;
	/**
	 * External storage root, under which every fixture and private folder lies.
	 */
	private File a, b, root;

	@Before
	public void setUp() {
		HostMedia.setUp();
		a = HostMedia.addImage("DCIM/Camera", "a.png", Color.RED);
		b = HostMedia.addImage("DCIM/Camera", "b.png", Color.GREEN);
		HostMedia.addImage("Pictures/Trip", "c.png", Color.BLUE);
		HostMedia.addVideo("Movies", "v.mp4", 3000);
		root = android.os.Environment.getExternalStorageDirectory();
		// The system's side of bindService: the app's ProgressService answers the binding.
		service = Robolectric.buildService(ProgressService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ProgressService.class), service.get().onBind(null));
		// Built only after the binding is registered, so the gallery's bindService reaches the
		// service.
		activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// Runs the loads the gallery posted at start, so the folder lists are filled before any
		// test reads them.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the app's worker thread works, until done holds. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds, about 5 s; no assertion here, so a timeout shows up in the test's own
		// checks.
		for (int i = 0; i < 500 && !done.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		// A last sleep and idle let results posted right after the condition, such as toasts and
		// dialogs, arrive.
		Thread.sleep(50);
		idle();
	}

	private GridView grid(int type) {
		// Type 0 means pictures; any other value means videos.
		return type == 0 ? activity.imageGrid : activity.videoGrid;
	}

	private int folderIndex(int type, String name) {
		List<?> list = type == 0 ? activity.imageFolders : activity.videoFolders;
		for (int i = 0; i < list.size(); i++) {
			if (name.equals(((CacheEntry) list.get(i)).name)) {
				return i;
			}
		}
		// A wrong folder name fails the test here instead of tapping some other row.
		throw new AssertionError("no folder " + name);
	}

	/** Back until the folder list shows, then a tap on the folder; private ones pass the lock. */
	private void open(int type, String name) {
		// Back is pressed until the page for this type is in folder mode, since a folder may
		// already be open.
		while (!(type == 0 ? activity.imageFolderMode : activity.videoFolderMode)) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			idle();
		}
		grid(type).performItemClick(null, folderIndex(type, name), 0);
		idle();
		// Every open passes through unlock, which does nothing when no lock screen was started.
		unlock();
	}

	/** The lock screen, when the app asked for it, reports a successful unlock. */
	private void unlock() {
		// Takes the next activity started for a result; when there is one it is treated as the
		// lock screen.
		org.robolectric.shadows.ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
		if (lock != null) {
			// Answers OK with work type 1 and the work number copied from the request, so the
			// gallery can match the answer to its pending job.
			shadowOf(activity).receiveResult(lock.intent, Activity.RESULT_OK, new Intent()
					.putExtra("EXTRA_UNLOCK_WORK_TYPE", 1)
					.putExtra("EXTRA_UNLOCK_WORK_NUMBER", lock.intent.getIntExtra("EXTRA_UNLOCK_WORK_NUMBER", -1)));
			idle();
		}
	}

	/** Long-press starts the selection; taps add the other positions. */
	private void select(int type, int... positions) {
		GridView g = grid(type);
		// positions must not be empty: the first one starts the selection by long press, and the
		// rest are plain taps.
		g.getOnItemLongClickListener().onItemLongClick(g, null, positions[0], 0);
		for (int i = 1; i < positions.length; i++) {
			g.performItemClick(null, positions[i], 0);
		}
		idle();
	}

	private void click(int type, int id) {
		(type == 0 ? activity.imagePage : activity.videoPage).findViewById(id).performClick();
		idle();
	}

	private void longPressFolder(int type, String name) {
		GridView g = grid(type);
		g.getOnItemLongClickListener().onItemLongClick(g, null, folderIndex(type, name), 0);
		idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the row with this label in the latest menu dialog. */
	private static void menu(String label) {
		AlertDialog d = dialog();
		// Matches only when the list's item is the label string itself.
		for (int i = 0; i < d.getListView().getCount(); i++) {
			if (label.equals(d.getListView().getItemAtPosition(i))) {
				shadowOf(d).clickOnItem(i);
				idle();
				return;
			}
		}
		fail("no menu row " + label);
	}

	private static void pickFolder(int row) {
		((ListView) dialog().findViewById(R.id.folder_listview)).performItemClick(null, row, 0);
		idle();
	}

	private static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void type(String text) {
		((EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).setText(text);
		ok();
	}

	private static String text(android.view.View v) {
		// Depth-first walk that joins the text of every TextView; a ViewGroup without text views
		// gives an empty string.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		String t = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			t += text(((ViewGroup) v).getChildAt(i));
		}
		return t;
	}

	private String s(int id) {
		return activity.getString(id);
	}

	private static int rows(String table, String where) {
		// Each query opens its own helper and closes both cursor and helper afterwards.
		GalleryDatabase db = new GalleryDatabase(RuntimeEnvironment.getApplication());
		Cursor c = db.query(table, null, where, null, null, null, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	private static String field(String table, String column, String where) {
		GalleryDatabase db = new GalleryDatabase(RuntimeEnvironment.getApplication());
		Cursor c = db.query(table, new String[] {column}, where, null, null, null, null);
		// The first row's value, or null when no row matches.
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return v;
	}

	private int media(Uri uri, String where) {
		Cursor c = app.getContentResolver().query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private int images(String path) {
		// Matches one exact path, quoted straight into the selection.
		return media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data='" + path + "'");
	}

	/** Opens the folder, selects the positions and hides them into the chooser's row. */
	private void hide(int type, String folder, int row, String newName, int... positions) throws Exception {
		open(type, folder);
		select(type, positions);
		click(type, R.id.media_work_btn);
		final String table = type == 0 ? "private_image" : "private_video";
		// Counting before the job lets the wait compare with growth: hiding two pictures into a
		// table of n rows waits for n + 2.
		final int before = rows(table, null);
		pickFolder(row);
		// A null name means the row chosen needs no name dialog, as row 0 (the source folder's own
		// name) does in the hide chooser.
		if (newName != null) {
			type(newName);
		}
		waitFor(() -> rows(table, null) == before + positions.length);
	}

	@Test
	public void hidePicturesIntoANewFolderAndAVideoIntoItsFolder() throws Exception {
		// A thumbnail the gallery cached for the picture follows it into private storage.
		File cached = new File(GalleryActivity.getThumbnailPath(a.getPath(), 1));
		// An empty file at the thumbnail cache path of the first picture, which the hide must
		// move.
		cached.createNewFile();
		// In the hide chooser row 1 asks for a new folder name, while row 0 keeps the source
		// folder's name, as the video and unhide cases show.
		hide(0, "Camera", 1, "Secret", 0, 1);
		assertFalse(a.exists() || b.exists());
		assertEquals(0, images(a.getPath()) + images(b.getPath()));
		assertEquals(2, rows("private_image", "bucket_name='Secret'"));
		String name = field("private_image", "new_filename", "original_path='" + a.getPath() + "'");
		// The private name is the media id and the time joined as text, then the marked extension.
		assertTrue(name, name.matches("1\\d{13}apng"));
		assertTrue(new File(root, ".smartgalleryfree/media/image/private/" + name).exists());
		// The thumbnail now sits in the thumbnail directory under the private name, and the cached
		// file is gone.
		assertTrue(new File(GalleryActivity.IMAGE_THUMBNAIL_DIR, name).exists() && !cached.exists());
		assertEquals(s(R.string.toast_msg_media_lock_success), ShadowToast.getTextOfLatestToast());

		// The work ran in the foreground service, with a notification valid on the target SDK.
		Intent started = shadowOf(app).getNextStartedService();
		// Starting the service with the app's intent makes it post the foreground notification
		// checked below.
		service.withIntent(started).startCommand(0, 1);
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The channel must exist, as notifications need one from API 26 on.
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

		// Switches the main screen to the video list, so type 1 helpers act on videos.
		shadowOf(activity).clickMenuItem(R.id.default_menu_change_media_list);
		idle();
		hide(1, "Movies", 0, null, 0);
		assertEquals("Movies", field("private_video", "bucket_name", null));
		// The 3000 ms duration given to addVideo is kept in the private row.
		assertEquals("3000", field("private_video", "duration", null));
		assertEquals(0, media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null));
		// The video left its public folder, which is now empty.
		assertEquals(0, new File(root, "Movies").list().length);
	}

	@Test
	public void unhideRestoresFilesToFreeNames() throws Exception {
		// Both pictures are hidden under the name Camera, so that folder is then private.
		hide(0, "Camera", 0, null, 0, 1);
		open(0, "Camera");
		assertTrue(activity.imageFolder.isPrivate);
		select(0, 0, 1);
		// A new public a.png takes the old name before the unhide, so the restored one must become
		// a(2).png.
		HostMedia.addImage("DCIM/Camera", "a.png", Color.BLACK);
		click(0, R.id.media_work_btn);
		waitFor(() -> rows("private_image", null) == 0);
		assertTrue(b.exists());
		assertTrue(new File(a.getParent(), "a(2).png").exists());
		assertEquals(1, images(b.getPath()));
		assertEquals(1, images(new File(a.getParent(), "a(2).png").getPath()));
		// Unhiding both leaves the private image folder empty.
		assertEquals(0, new File(root, ".smartgalleryfree/media/image/private").list().length);
	}

	@Test
	public void movePublicAndPrivateMedia() throws Exception {
		open(0, "Camera");
		select(0, 0);
		// While a folder is open, imageFolders holds its items; the first one's file name is kept
		// to find it after the move.
		MediaItem first = (MediaItem) activity.imageFolders.get(0);
		String moved = new File(first.path).getName();
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_move));
		pickFolder(1); // row 0 is "new folder", then Trip
		waitFor(() -> new File(root, "Pictures/Trip/" + moved).exists());
		assertEquals(1, images(new File(root, "Pictures/Trip/" + moved).getPath()));
		assertEquals(s(R.string.toast_msg_move_complete), ShadowToast.getTextOfLatestToast());

		// Camera's remaining picture goes to S1 and one of Trip's two goes to S2, each in its own
		// new private folder.
		hide(0, "Camera", 1, "S1", 0);
		hide(0, "Trip", 1, "S2", 0);
		open(0, "S1");
		select(0, 0);
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_move));
		pickFolder(0); // the other private folder
		// S2 had one picture and gets S1's one, so it holds 2 and S1 holds none.
		waitFor(() -> rows("private_image", "bucket_name='S2'") == 2);
		assertEquals(0, rows("private_image", "bucket_name='S1'"));
	}

	@Test
	public void copyChecksFreeSpaceIntoANewFolderThenCopies() throws Exception {
		open(0, "Camera");
		select(0, 0, 1);
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_copy));
		pickFolder(0);
		// With no StatFs figures registered for root the free-space check fails, so the new folder
		// is made but nothing is copied.
		type("Copies");
		assertEquals(s(R.string.toast_msg_insufficient_storage), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(root, "Copies").list().length);

		// With room, the copy goes into an existing folder (row 1: Trip).
		ShadowStatFs.registerStats(root, 100000, 50000, 50000);
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_copy));
		pickFolder(1);
		File trip = new File(root, "Pictures/Trip");
		// Trip held c.png and gets copies of a and b, so it lists 3 files.
		waitFor(() -> trip.list().length == 3);
		// A copy leaves the source in place and has the same length.
		assertTrue(a.exists() && new File(trip, "a.png").length() == a.length());
		// The last broadcast asks the media scanner to scan the copy.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(s(R.string.toast_msg_copy_complete), ShadowToast.getTextOfLatestToast());

		// A plain file already has the new folder's name: no folder is made.
		new File(root, "Notes").createNewFile();
		select(0, 0, 1);
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_copy));
		pickFolder(0);
		type("Notes");
		// Making the folder fails because a plain file has its name, and a toast reports the
		// error.
		assertEquals(s(R.string.toast_msg_make_new_folder_error), ShadowToast.getTextOfLatestToast());

		// Into the new folder: the media scanner registers the copies, so the folder list shows it.
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_copy));
		pickFolder(0);
		type("Copies");
		// Both selected pictures land in the new folder.
		waitFor(() -> new File(root, "Copies").list().length == 2);
		open(0, "Copies");
		// The new folder appears in the list, and it shows both copies.
		assertEquals(2, grid(0).getAdapter().getCount());
	}

	@Test
	public void deletePublicAndPrivateMediaAfterConfirming() throws Exception {
		hide(0, "Camera", 1, "Secret", 0);
		open(0, "Secret");
		select(0, 0);
		// The private name is saved before the delete so its file and thumbnail can be checked
		// afterwards.
		String name = ((MediaItem) activity.imageFolders.get(0)).newFilename;
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_delete));
		// No wait follows: the checks come straight after the idle that handled the confirm.
		ok();
		assertEquals(0, rows("private_image", null));
		assertFalse(new File(root, ".smartgalleryfree/media/image/private/" + name).exists());
		assertFalse(new File(GalleryActivity.IMAGE_THUMBNAIL_DIR, name).exists());

		open(0, "Camera");
		select(0, 0);
		String path = ((MediaItem) activity.imageFolders.get(0)).path;
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_delete));
		ok();
		assertEquals(0, images(path));
		assertFalse(new File(path).exists());
		// Camera had one picture left after the hide, so deleting it empties the list.
		assertEquals(0, activity.imageFolders.size());
	}

	@Test
	public void renameKeepsTheExtension() throws Exception {
		open(0, "Trip");
		MediaItem item = (MediaItem) activity.imageFolders.get(0);
		File thumb = new File(GalleryActivity.getItemThumbnailPath(item));
		// Waits until the grid has saved the thumbnail, so the rename has one to move.
		waitFor(thumb::exists);
		select(0, 0);
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_rename));
		// Only the name is typed; the .png extension is kept, giving sea.png.
		type("sea");
		File renamed = new File(root, "Pictures/Trip/sea.png");
		assertTrue(renamed.exists());
		assertEquals(1, media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data='" + renamed + "' AND title='sea'"));
		// The grid's item and its saved thumbnail follow.
		assertEquals(renamed.getAbsolutePath(), item.path);
		assertEquals("sea", item.title);
		assertFalse(thumb.exists());
		assertTrue(new File(GalleryActivity.getItemThumbnailPath(item)).exists());
	}

	@Test
	public void newFolderFromTheMoveDialog() throws Exception {
		open(0, "Trip");
		select(0, 0);
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_move));
		pickFolder(0);
		type("Sea");
		// A folder made from the move dialog sits at the storage root.
		File moved = new File(root, "Sea/c.png");
		waitFor(() -> moved.exists());
		assertEquals(1, images(moved.getPath()));
	}

	@Test
	public void detailsOfOneItemSeveralAndAFolder() throws Exception {
		open(0, "Camera");
		select(0, 0);
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_details));
		String title = ((MediaItem) activity.imageFolders.get(0)).title;
		assertEquals(title, shadowOf(dialog()).getTitle());
		// Resolution is width x height of the addImage picture.
		assertEquals("64x48", ((TextView) dialog().findViewById(R.id.media_details_resolution_text)).getText().toString());

		// A tap adds the second item; with two selected, the title is a count instead of a name.
		grid(0).performItemClick(null, 1, 0);
		click(0, R.id.media_menu_btn);
		menu(s(R.string.array_item_media_select_menu_details));
		assertEquals("2/2", shadowOf(dialog()).getTitle());

		open(0, "Trip");
		// Back from the open folder to the folder list, where long presses act on folders.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		longPressFolder(0, "Camera");
		menu(s(R.string.folder_menu_details));
		// The location ends in a slash after the folder's path.
		assertEquals(a.getParent() + "/", ((TextView) dialog().findViewById(R.id.folder_details_location_text)).getText().toString());
	}

	@Test
	public void sharePublicFilesAndCopiesOfPrivateOnes() throws Exception {
		open(0, "Camera");
		select(0, 0, 1);
		click(0, R.id.media_menu_btn);
		menu(s(R.string.media_select_menu_share));
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// Both selected files go in one ACTION_SEND_MULTIPLE.
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		hide(0, "Camera", 1, "Secret", 0);
		open(0, "Secret");
		select(0, 0);
		click(0, R.id.media_menu_btn);
		menu(s(R.string.media_select_menu_share));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// A private picture is shared as a copy made in the temp folder, not as its private file.
		assertTrue(uri.getPath().contains(".smartgallery_temp/"));
		assertTrue(new File(uri.getPath()).exists());
	}

	@Test
	public void folderMenuHidesPublishesAndRenamesFolders() throws Exception {
		open(0, "Trip");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		longPressFolder(0, "Camera");
		// Hiding a whole folder goes through the same chooser: row 1 and a name make the new
		// folder Vault.
		menu(s(R.string.folder_menu_hidden));
		pickFolder(1);
		type("Vault");
		waitFor(() -> rows("private_image", null) == 2);
		assertEquals(2, rows("private_image", "bucket_name='Vault'"));

		// Renaming a private folder changes its bucket name once the lock screen lets it through.
		longPressFolder(0, "Vault");
		menu(s(R.string.folder_menu_rename));
		// For a private folder the rename dialog comes only after the lock screen is answered.
		unlock();
		type("Safe");
		assertEquals(2, rows("private_image", "bucket_name='Safe'"));

		// A public folder is renamed on disk, and its rows follow.
		longPressFolder(0, "Trip");
		menu(s(R.string.folder_menu_rename));
		type("Holiday");
		File renamed = new File(root, "Pictures/Holiday/c.png");
		// Waits until MediaStore has the new path, which means the rows were updated.
		waitFor(() -> images(renamed.getPath()) == 1);
		assertTrue(renamed.exists());

		longPressFolder(0, "Safe");
		menu(s(R.string.folder_menu_publish));
		unlock();
		// Publishing the private folder brings both pictures back to their original paths and
		// rows.
		waitFor(() -> rows("private_image", null) == 0);
		assertTrue(a.exists() && b.exists());
		assertEquals(1, images(a.getPath()));
	}

	@Test
	public void aFailedHideShowsItsErrorCodeAndLeavesTheFile() throws Exception {
		// The private directory is replaced by a plain file of the same name, so hiding has
		// nowhere to write.
		File dir = new File(root, ".smartgalleryfree/media/image/private");
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		assertTrue(dir.createNewFile());
		open(0, "Camera");
		select(0, 0);
		click(0, R.id.media_work_btn);
		pickFolder(0);
		// Waits for the result dialog by its title, since the job ends on the worker thread.
		waitFor(() -> s(R.string.dialog_processing_result).equals(shadowOf(dialog()).getTitle()));
		assertTrue(a.exists() && b.exists());
		// The failed job leaves all three pictures in MediaStore and adds no private rows.
		assertEquals(3, media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null));
		assertEquals(0, rows("private_image", null));
		// The error code is searched in the text of all the dialog's child views.
		assertTrue(text(shadowOf(dialog()).getView()).contains("(ErrorCode : 107)"));
	}

	@Test
	public void sdCardNoticeShowsTheTextForItsType() {
		// The notice type extra decides which text the activity shows.
		Intent intent = new Intent(app, KitKatSDCardIssueActivity.class)
				.putExtra(KitKatSDCardIssueActivity.EXTRA_NOTICE_TYPE, KitKatSDCardIssueActivity.NOTICE_TYPE_UNLOCK);
		Activity notice = Robolectric.buildActivity(KitKatSDCardIssueActivity.class, intent).setup().get();
		assertEquals(notice.getString(R.string.kitkat_notice_unlock),
				((TextView) notice.findViewById(R.id.kitkat_notice_text)).getText().toString());
	}
}
