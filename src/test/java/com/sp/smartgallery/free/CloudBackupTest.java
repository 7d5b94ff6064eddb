/*
 * Robolectric tests of the cloud backup screen. setUp seeds one locked picture folder and one
 * video folder registered for backup, and the tests list them, upload them through an account
 * chooser and DriveServer, and remove one. open lays the list out so rows exist as views, and
 * uploadAll answers the chooser. joinWorkers waits for the token and upload threads and then runs
 * what they posted on the main looper. Results are read back from DriveServer by folder path with
 * drive, and from the cloud_backup_folder table with cloudFolderId.
 */
package com.sp.smartgallery.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.smartgallery.free.database.GalleryDatabase;
import com.sp.smartgallery.host.DriveServer;
import com.sp.smartgallery.host.HostMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
	/**
	 * The bucket_id of every locked picture here, and the folder_id that cloudFolderId looks up
	 * for Secret.
	 */
	private static final long SECRET = 42;
	private File privateDir;
	private long tripBucket;

	@Before
	public void setUp() throws Exception {
		DriveServer.start();
		DriveServer.reset();
		HostMedia.setUp();
		privateDir = new File(Environment.getExternalStorageDirectory(), ".smartgalleryfree/media/image/private");
		privateDir.mkdirs();
		addPrivateImage("a.jpg", "p1");
		// The folder id is the hashCode of the lowercased parent directory path of the added
		// video, so the registered row refers to that folder. The tests expect this unlocked video
		// folder under Unlocked/Video.
		tripBucket = HostMedia.addVideo("Movies/Trip", "v.mp4", 2000).getParent().toLowerCase().hashCode();
		ContentValues cv = new ContentValues();
		cv.put("folder_id", tripBucket);
		cv.put("media_type", 1);
		cv.put("lock_folder", 0);
		cv.put("backup_date", 0);
		GalleryDatabase db = new GalleryDatabase(RuntimeEnvironment.getApplication());
		db.insertRow("cloud_backup_folder", cv);
		db.close();
	}

	/** A locked picture of folder "Secret": its private_image row and its hidden file. */
	private void addPrivateImage(String name, String hiddenName) throws Exception {
		// original_path points into DCIM/Secret, but the bytes exist only in the hidden file under
		// privateDir. The upload test compares the uploaded content with that file.
		String original = new File(Environment.getExternalStorageDirectory(), "DCIM/Secret/" + name).getPath();
		try (FileOutputStream out = new FileOutputStream(new File(privateDir, hiddenName))) {
			out.write(("bytes of " + name).getBytes());
		}
		ContentValues cv = new ContentValues();
		cv.put("new_filename", hiddenName);
		cv.put("original_path", original);
		cv.put("bucket_name", "Secret");
		cv.put("bucket_id", SECRET);
		cv.put("title", name);
		cv.put("mime_type", "image/jpeg");
		GalleryDatabase db = new GalleryDatabase(RuntimeEnvironment.getApplication());
		db.insertRow("private_image", cv);
		db.close();
	}

	/**
	 * Measuring and laying out the list at 480 x 800 creates its row views. Without this,
	 * getChildAt returns null.
	 */
	private CloudBackupActivity open() {
		CloudBackupActivity activity = Robolectric.buildActivity(CloudBackupActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.cloud_backup_listview);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return activity;
	}

	/**
	 * Rows are found by name because the tests do not rely on folder order. A missing name fails
	 * with that name as the message.
	 */
	private int row(CloudBackupActivity activity, String name) {
		for (int i = 0; i < activity.folders.size(); i++) {
			if (activity.folders.get(i).name.equals(name)) return i;
		}
		throw new AssertionError(name);
	}

	/** Picks the account in the chooser that Upload all opens, and waits for the upload. */
	private void uploadAll(CloudBackupActivity activity, String account) throws Exception {
		// The button is expected to start a chooser for REQUEST_AUTHORIZATION, which is answered
		// with RESULT_OK and the chosen account name.
		activity.findViewById(R.id.cloud_upload_all_btn).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CloudBackupActivity.REQUEST_AUTHORIZATION, chooser.requestCode);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
		joinWorkers();
	}

	/**
	 * Each matching thread is joined for at most 20 seconds. Only then is the main looper idled,
	 * so the results the threads posted have run before any assertion.
	 */
	private static void joinWorkers() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof TokenFetchThread || t instanceof BackupAllThread) t.join(20000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The single Drive entry at this path from the root. */
	private static DriveServer.Entry drive(String... path) {
		// Starting at the root, each title must match exactly one child of the previous entry, so
		// a duplicate upload fails the count. With no titles it returns null.
		String parent = "root";
		DriveServer.Entry entry = null;
		for (String title : path) {
			List<DriveServer.Entry> found = DriveServer.find(parent, title);
			assertEquals(title, 1, found.size());
			entry = found.get(0);
			parent = entry.id;
		}
		return entry;
	}

	/**
	 * Gives the text "no row" when the folder has no row, and null when the row exists with no
	 * saved cloud_folder_id.
	 */
	private static String cloudFolderId(long folderId) {
		GalleryDatabase db = new GalleryDatabase(RuntimeEnvironment.getApplication());
		Cursor c = db.query("cloud_backup_folder", null, "folder_id=" + folderId, null, null, null, null);
		String id = c.moveToNext() ? c.getString(c.getColumnIndex("cloud_folder_id")) : "no row";
		c.close();
		db.close();
		return id;
	}

	/**
	 * Secret, a locked picture folder, and Trip, a video folder, must be the only two rows. Only
	 * the video row shows the video mark, and the two folder images use different scale types.
	 */
	@Test
	public void listsFoldersWithNameTypeIconAndLockMark() {
		CloudBackupActivity activity = open();
		ListView list = activity.findViewById(R.id.cloud_backup_listview);
		assertEquals(2, list.getAdapter().getCount());
		View secret = list.getChildAt(row(activity, "Secret"));
		View trip = list.getChildAt(row(activity, "Trip"));
		assertEquals("Secret", ((TextView) secret.findViewById(R.id.cloud_backup_folder_name_text)).getText().toString());
		assertEquals("Trip", ((TextView) trip.findViewById(R.id.cloud_backup_folder_name_text)).getText().toString());
		assertEquals(View.GONE, secret.findViewById(R.id.cloud_backup_folder_video_imageview).getVisibility());
		assertEquals(View.VISIBLE, trip.findViewById(R.id.cloud_backup_folder_video_imageview).getVisibility());
		assertEquals(ImageView.ScaleType.CENTER, ((ImageView) secret.findViewById(R.id.cloud_backup_folder_imageview)).getScaleType());
		assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) trip.findViewById(R.id.cloud_backup_folder_imageview)).getScaleType());
	}

	/**
	 * Locked and unlocked folders must land in separate branches under the top folder, each
	 * uploaded file must carry its content, and each Drive folder id must be saved into its
	 * folder's row. The token sent must be the chosen account's.
	 */
	@Test
	public void uploadAllBuildsTheTreeAndSavesFolderIds() throws Exception {
		DriveServer.addAccount(RuntimeEnvironment.getApplication(), "user@mail.example", "token-1");
		uploadAll(open(), "user@mail.example");
		DriveServer.Entry secret = drive("Secure Gallery", "Locked", "Image", "Secret");
		DriveServer.Entry trip = drive("Secure Gallery", "Unlocked", "Video", "Trip");
		assertEquals(DriveServer.FOLDER, secret.mimeType);
		DriveServer.Entry a = drive("Secure Gallery", "Locked", "Image", "Secret", "a.jpg");
		assertEquals("image/jpeg", a.mimeType);
		assertArrayEquals(Files.readAllBytes(new File(privateDir, "p1").toPath()), a.content);
		assertEquals(1024, drive("Secure Gallery", "Unlocked", "Video", "Trip", "v.mp4").content.length);
		assertEquals(secret.id, cloudFolderId(SECRET));
		assertEquals(trip.id, cloudFolderId(tripBucket));
		assertEquals("token-1", DriveServer.lastToken);
	}

	/**
	 * After a full upload, one new image and one new video are added. Tapping the Secret row must
	 * add only b.jpg and leave Trip alone. Trip's own button must then add only w.mp4, so files
	 * already uploaded are not sent again.
	 */
	@Test
	public void rowTapAndRowButtonUploadOnlyThatFolderWithoutDuplicates() throws Exception {
		DriveServer.addAccount(RuntimeEnvironment.getApplication(), "user@mail.example", "token-1");
		CloudBackupActivity activity = open();
		uploadAll(activity, "user@mail.example");
		int before = DriveServer.entries().size();
		addPrivateImage("b.jpg", "p2");
		HostMedia.addVideo("Movies/Trip", "w.mp4", 2000);

		ListView list = activity.findViewById(R.id.cloud_backup_listview);
		int secret = row(activity, "Secret");
		list.performItemClick(list.getChildAt(secret), secret, secret);
		joinWorkers();
		assertEquals(before + 1, DriveServer.entries().size());
		assertNotNull(drive("Secure Gallery", "Locked", "Image", "Secret", "b.jpg"));
		assertEquals(0, DriveServer.find(drive("Secure Gallery", "Unlocked", "Video", "Trip").id, "w.mp4").size());

		list.getChildAt(row(activity, "Trip")).findViewById(R.id.cloud_backup_folder_upload_btn).performClick();
		joinWorkers();
		assertEquals(before + 2, DriveServer.entries().size());
		assertNotNull(drive("Secure Gallery", "Unlocked", "Video", "Trip", "w.mp4"));
	}

	/**
	 * Confirming must delete the folder's row in cloud_backup_folder, not just its list entry, so
	 * a freshly opened screen also shows one folder.
	 */
	@Test
	public void longPressAndConfirmRemovesTheFolderForGood() {
		CloudBackupActivity activity = open();
		ListView list = activity.findViewById(R.id.cloud_backup_listview);
		int secret = row(activity, "Secret");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(secret), secret, secret);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("no row", cloudFolderId(SECRET));
		// the first-run registration of the locked folders does not come back
		assertEquals(1, open().folders.size());
	}

	/**
	 * Checks two cases that upload nothing: a cancelled chooser followed by a row tap, and an
	 * account without a token. In the second case the folder row stays but gets no cloud folder
	 * id.
	 */
	@Test
	public void noAccountOrNoTokenUploadsNothing() throws Exception {
		CloudBackupActivity activity = open();
		activity.findViewById(R.id.cloud_upload_all_btn).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		// a row tap before any account was chosen
		ListView list = activity.findViewById(R.id.cloud_backup_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		joinWorkers();
		assertTrue(DriveServer.entries().isEmpty());

		DriveServer.addAccount(RuntimeEnvironment.getApplication(), "user@mail.example", null);
		uploadAll(activity, "user@mail.example");
		assertTrue(DriveServer.entries().isEmpty());
		assertNull(activity.authToken);
		assertNull(cloudFolderId(SECRET));
	}
}
