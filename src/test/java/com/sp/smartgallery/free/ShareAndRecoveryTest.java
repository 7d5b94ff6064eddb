/*
 * Runs the gallery's share, SD card access and lost-file recovery flows end to end under
 * Robolectric, checking both the files on disk and the MediaStore and GalleryDatabase rows they
 * leave. setUp gives every test fresh media, a cleared access-handler singleton and a bound
 * ProgressService, so the hide work started by a share can run. The share tests build send intents
 * from MediaStore URIs found by uriOf, pick a row in the folder chooser, and wait until the share
 * screen finishes. The recovery tests plant orphaned private files with lostPictures, start
 * GalleryActivity, and expect its recovery prompt before they answer it.
 */
package com.sp.smartgallery.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.database.GalleryDatabase;
import com.sp.smartgallery.host.HostMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShareAndRecoveryTest {

	/**
	 * Both fields are read again on each use, so helpers and tests resolve paths against the same
	 * external storage root.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final File root = Environment.getExternalStorageDirectory();

	@Before
	public void setUp() {
		HostMedia.setUp();
		// Nulls the static singleton so the next getInstance call builds a new handler, and no
		// grant or callback from an earlier test carries over.
		ReflectionHelpers.setStaticField(SdcardPermissionActivity.ResultHandler.class, "instance", null);
		// The device runs the hide work's service and hands its binder to the binding.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProgressService.class),
				Robolectric.setupService(ProgressService.class).onBind(null));
	}

	/**
	 * Runs every task queued on the main looper, including dialog clicks and results posted from
	 * background work.
	 */
	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls at most 500 times with 10 ms sleeps, so about five seconds, and idles the main looper
	 * on each pass so posted results get delivered.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// The final assert makes a timeout fail the test instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	private Uri uriOf(File file) {
		// Videos are only found in the video table, so an .mp4 looked up among images would always
		// give null.
		Uri table = file.getName().endsWith(".mp4")? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Matches on the _data column, which holds the file's absolute path.
		Cursor c = app.getContentResolver().query(table, new String[] {"_id"}, "_data=?", new String[] {file.getPath()}, null);
		// Returns null when no row matches; the tests use this to prove a hidden file also left
		// the MediaStore.
		Uri uri = c.moveToFirst()? ContentUris.withAppendedId(table, c.getLong(0)) : null;
		c.close();
		return uri;
	}

	private ArrayList<String> privateRows(String table) {
		ArrayList<String> rows = new ArrayList<String>();
		GalleryDatabase db = new GalleryDatabase(app);
		// Sorting by new_filename keeps positions stable between calls, so a later get(2) always
		// means the third name in that order.
		Cursor c = db.query(table, null, null, null, null, null, "new_filename");
		while (c.moveToNext()) {
			// Each entry reads "bucket:filename"; with "Camera:" the prefix is 7 characters, which
			// is why substring(7) gives the bare file name.
			rows.add(c.getString(c.getColumnIndex("bucket_name")) + ":" + c.getString(c.getColumnIndex("new_filename")));
		}
		c.close();
		db.close();
		return rows;
	}

	/** Shares the files as another app would: one by ACTION_SEND, several by ACTION_SEND_MULTIPLE. */
	private ShareProcessActivity share(String type, File... files) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File f : files) {
			uris.add(uriOf(f));
		}
		// One file uses a single EXTRA_STREAM URI, while two or more use a parcelable list under
		// the same key.
		Intent intent = files.length == 1? new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0))
				: new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// setup() takes the activity through create, start and resume, so its folder chooser
		// dialog is already showing when this returns.
		return Robolectric.buildActivity(ShareProcessActivity.class, intent.setType(type)).setup().get();
	}

	/** Taps a button of the latest dialog; the dialog posts the click to the main looper. */
	private static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private static ListView chooser() {
		// The chooser is found through the latest alert dialog, so it must be called while that
		// dialog is still the newest.
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.folder_listview);
	}

	private static void pick(ShareProcessActivity activity, int row) throws InterruptedException {
		// Passes no view and an id of 0; only the row position picks the target folder.
		chooser().performItemClick(null, row, 0);
		// The hide work runs through the bound service, so a single idle is not enough and this
		// polls until the activity finishes.
		waitFor(activity::isFinishing);
	}

	@Test
	public void sharedPicturesAndVideoAreHiddenInTheChosenFolder() throws Exception {
		File a = HostMedia.addImage("DCIM/Camera", "a.png", Color.RED);
		File b = HostMedia.addImage("DCIM/Camera", "b.png", Color.BLUE);
		File c = HostMedia.addImage("Download", "c.png", Color.GREEN);
		File v = HostMedia.addVideo("Movies", "v.mp4", 2000);

		// The gallery made the private folders at its first start.
		new File(root, ".smartgalleryfree/media/image/private").mkdirs();
		// Without these folders there would be nowhere to move the shared files.
		new File(root, ".smartgalleryfree/media/video/private").mkdirs();

		// Several pictures into their own folder ("same folder", row 0).
		pick(share("image/*", a, b), 0);
		// Both originals must be gone from their public folders.
		assertFalse(a.exists() || b.exists());
		// The MediaStore row must also be gone, not only the file.
		assertNull(uriOf(a));
		ArrayList<String> rows = privateRows("private_image");
		assertEquals(2, rows.size());
		for (String row : rows) {
			assertTrue(row, row.startsWith("Camera:"));
			// The row's file name must exist as a real file in the private image folder.
			assertTrue(new File(root, ".smartgalleryfree/media/image/private/" + row.substring(7)).isFile());
		}

		// One picture into an existing private folder (row 2: Camera).
		ShareProcessActivity one = share("image/png", c);
		// Confirms row 2 really is the Camera folder made by the first share before picking it.
		assertEquals("Camera", ((CacheEntry) chooser().getAdapter().getItem(2)).name);
		pick(one, 2);
		assertFalse(c.exists());
		assertEquals(3, privateRows("private_image").size());
		// The third row in new_filename order is in Camera too, so all three hidden pictures share
		// that bucket.
		assertTrue(privateRows("private_image").get(2).startsWith("Camera:"));

		// A video into a new folder (row 1) named in the next dialog.
		ShareProcessActivity video = share("video/mp4", v);
		// Row 1 does not finish the activity; it opens a second dialog that asks for the new
		// folder's name.
		chooser().performItemClick(null, 1, 0);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) Shadows.shadowOf(name).getView()).getChildAt(0)).setText("Secret");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(video::isFinishing);
		assertFalse(v.exists());
		rows = privateRows("private_video");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("Secret:"));
	}

	@Test
	public void cancellingTheFolderChoiceLeavesTheSharedPicture() {
		File a = HostMedia.addImage("DCIM/Camera", "a.png", Color.RED);
		ShareProcessActivity activity = share("image/png", a);
		// The negative button cancels the folder choice before any file is touched.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// The picture must stay in place, keep its MediaStore row and get no private_image row.
		assertTrue(a.exists());
		assertNotNull(uriOf(a));
		assertTrue(privateRows("private_image").isEmpty());
	}

	/** A mounted removable volume with the given UUID, as a second storage. */
	private File addSdcard(String uuid) {
		// The card's directory sits beside the app's own data, under storage/ followed by the
		// UUID.
		File dir = new File(app.getCacheDir().getParentFile(), "storage/" + uuid);
		dir.mkdirs();
		// Registers the directory as a mounted, removable, non-primary volume whose fsUuid equals
		// the UUID, so a path on the card can be matched to this volume.
		Shadows.shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
				new StorageVolumeBuilder(uuid, dir, "SD card", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
						.setIsPrimary(false).setIsRemovable(true).setFsUuid(uuid).build());
		return dir;
	}

	/**
	 * Callbacks append here in call order, so one string checks both how many answers came and
	 * which ones.
	 */
	private final StringBuilder answers = new StringBuilder();

	private SdcardPermissionActivity askAccess(String path) {
		// A plain activity serves as the caller that launches the permission screen.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		SdcardPermissionActivity.ResultHandler.getInstance(caller).checkAccess(path, new SdcardPermissionActivity.ResultHandler.ResultCallback() {
			public void onAccessGranted() {
				answers.append("granted ");
			}

			public void onAccessDenied() {
				answers.append("denied ");
			}
		});
		// No started activity means the handler answered the callback at once without asking the
		// user.
		Intent next = Shadows.shadowOf(caller).getNextStartedActivity();
		// Otherwise the started intent is run as a real SdcardPermissionActivity so its dialog can
		// be clicked.
		return next == null? null : Robolectric.buildActivity(SdcardPermissionActivity.class, next).setup().get();
	}

	@Test
	public void sdcardAccessIsGrantedThroughTheTreePickerAndKept() {
		File card = addSdcard("1234-5678");
		SdcardPermissionActivity activity = askAccess(card + "/DCIM/a.jpg");
		// Accepting the explanation dialog is what launches the system tree picker.
		click(DialogInterface.BUTTON_POSITIVE);
		Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
		// The picker must open at the root of the card volume whose UUID matches the path that was
		// asked about.
		assertEquals(DocumentsContract.buildRootUri("com.android.externalstorage.documents", "1234-5678"),
				picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
		// The returned tree names the volume root document, "1234-5678:", so the grant covers the
		// whole card.
		Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-5678:");
		Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
		idle();
		assertEquals("granted ", answers.toString());
		assertTrue(activity.isFinishing());

		// The kept grant answers the next request at once.
		assertNull(askAccess(card + "/Pictures/b.jpg"));
		idle();
		assertEquals("granted granted ", answers.toString());
	}

	@Test
	public void sdcardAccessDeniedEndsTheScreen() {
		File card = addSdcard("1234-5678");
		SdcardPermissionActivity activity = askAccess(card + "/DCIM/a.jpg");
		// Refusing the explanation dialog reports denied and ends the screen without opening the
		// picker.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("denied ", answers.toString());
		assertTrue(activity.isFinishing());
	}

	/** Two hidden pictures whose rows were lost, each with its thumbnail, beside the folder's marker. */
	private File[] lostPictures(File storage) throws Exception {
		File dir = new File(storage, ".smartgalleryfree/media/image/private");
		dir.mkdirs();
		// The marker file must survive recovery and deletion, and must not count as a lost file.
		new File(dir, ".nomedia").createNewFile();
		new File(GalleryActivity.IMAGE_THUMBNAIL_DIR).mkdirs();
		// These names have no database rows; each hidden picture has a thumbnail of the same name
		// in IMAGE_THUMBNAIL_DIR.
		File[] files = {new File(dir, "11000apng"), new File(dir, "22000apng"),
				new File(GalleryActivity.IMAGE_THUMBNAIL_DIR, "11000apng"), new File(GalleryActivity.IMAGE_THUMBNAIL_DIR, "22000apng")};
		for (File f : files) {
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
				// Each file gets a real 8 by 8 PNG so the recovery code can decode it.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return files;
	}

	private GalleryActivity startWithPrompt() {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Asserts the newest alert shows the recovery info message, so the prompt came up on
		// start.
		assertEquals(app.getString(R.string.dialog_msg_recovery_info), Shadows.shadowOf(prompt).getMessage().toString());
		return gallery;
	}

	/** Recover in the prompt, and wait for the result (after the progress, a dialog shows it). */
	private static void recover() throws InterruptedException {
		// Counts the dialogs shown so far, so the wait can look for exactly the new ones.
		int shown = ShadowDialog.getShownDialogs().size();
		click(DialogInterface.BUTTON_POSITIVE);
		// Two new dialogs are expected, the progress and then the result: with 1 shown before, the
		// wait ends at 3.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 2);
	}

	private static String resultMessage() {
		// String.valueOf turns a missing message into "null" instead of throwing.
		return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void lostPicturesAreRecoveredAndListed() throws Exception {
		File[] lost = lostPictures(root);
		GalleryActivity gallery = startWithPrompt();
		recover();
		assertEquals(app.getString(R.string.dialog_msg_recovery_finish_text), resultMessage());
		// Each lost file is expected back under Recovery with a .png name.
		assertTrue(new File(root, "Recovery/11000.png").isFile());
		assertTrue(new File(root, "Recovery/22000.png").isFile());
		for (File f : lost) {
			// Both the hidden copies and their thumbnails must be gone.
			assertFalse(f.exists());
		}
		assertTrue(new File(root, ".smartgalleryfree/media/image/private/.nomedia").exists());
		// The scans land after the reload that follows recovery; the next reload lists them.
		Shadows.shadowOf(gallery).clickMenuItem(R.id.default_menu_folder_view);
		// Choosing the first item of the folder-view dialog makes the gallery reload its folders.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		// After that reload, Recovery must be the first image folder and must hold both pictures.
		CacheEntry folder = (CacheEntry) gallery.imageFolders.get(0);
		assertEquals("Recovery", folder.name);
		assertEquals(2, folder.fileCount);
	}

	@Test
	public void lostPicturesCanBeDeleted() throws Exception {
		File[] lost = lostPictures(root);
		startWithPrompt();
		// The neutral button picks deletion, and the positive button of the next dialog confirms
		// it.
		click(DialogInterface.BUTTON_NEUTRAL);
		click(DialogInterface.BUTTON_POSITIVE);
		for (File f : lost) {
			assertFalse(f.exists());
		}
		// Deleting must not create a Recovery folder.
		assertFalse(new File(root, "Recovery").exists());
		assertTrue(new File(root, ".smartgalleryfree/media/image/private/.nomedia").exists());
	}

	@Test
	public void aPrivateFolderHoldingOnlyItsMarkerAsksNoRecovery() throws Exception {
		File dir = new File(root, ".smartgalleryfree/media/image/private");
		dir.mkdirs();
		new File(dir, ".nomedia").createNewFile();
		Robolectric.buildActivity(GalleryActivity.class).setup();
		idle();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Passes when no alert exists or when the newest one shows something other than the
		// recovery prompt.
		assertFalse(latest != null && app.getString(R.string.dialog_msg_recovery_info).equals(
				String.valueOf(Shadows.shadowOf(latest).getMessage())));
	}

	@Test
	public void failedRecoveryOnTheSdcardReportsFailureAndOpensTheNotice() throws Exception {
		File card = addSdcard("1234-5678");
		lostPictures(card);
		// The Recovery folder cannot be made on the card, so no file can be moved there.
		new File(card, "Recovery").createNewFile();
		startWithPrompt();
		recover();
		// Any message other than the finish text counts as the failure report.
		assertFalse(app.getString(R.string.dialog_msg_recovery_finish_text).equals(resultMessage()));
		Intent notice = Shadows.shadowOf(app).getNextStartedActivity();
		// The failure must also open KitKatSDCardIssueActivity with the unlock notice type.
		assertEquals(KitKatSDCardIssueActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(KitKatSDCardIssueActivity.NOTICE_TYPE_UNLOCK, notice.getIntExtra(KitKatSDCardIssueActivity.EXTRA_NOTICE_TYPE, -1));
	}
}
