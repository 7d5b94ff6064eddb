/*
 * Robolectric tests of the main screen's data binding and of StorageUtils. The first test seeds
 * sample media, opens GalleryActivity and reads folder rows, photo rows and video rows straight
 * from the grid adapters. The second registers extra storage volumes and checks how paths map to
 * storage roots.
 */
package com.sp.smartgallery.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sp.smartgallery.free.adapter.FolderCheckAdapter;
import com.sp.smartgallery.free.adapter.PhotoAdapter;
import com.sp.smartgallery.free.adapter.VideoAdapter;
import com.sp.smartgallery.free.cache.MediaItem;
import com.sp.smartgallery.host.HostMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The main screen's folder rows and media rows, bound through its adapters; and the storage rules
 * the folders rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataModelTest {

	/**
	 * Runs the tasks queued on the main looper, so posted work is done before views are read.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void galleryBindsFolderRowsAndAnOpenedFolderThroughTheAdapters() {
		HostMedia.setUp();
		HostMedia.addSamples();
		Context app = RuntimeEnvironment.getApplication();
		// The second shot is the newer one, and the camera folder's default (newest first) lists it first.
		String newest = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0002.png").getAbsolutePath();
		// DATE_TAKEN is 2000 for IMG_0002 and 1000 for every other image, so only IMG_0002 comes
		// first when newest is first.
		ContentValues taken = new ContentValues();
		taken.put(MediaStore.Images.ImageColumns.DATE_TAKEN, 2000L);
		app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, taken, "_data=?", new String[] {newest});
		taken.put(MediaStore.Images.ImageColumns.DATE_TAKEN, 1000L);
		app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, taken, "_data<>?", new String[] {newest});
		// The icon folder style is stored before the activity is built, so each folder row is
		// expected to show ic_folder.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_folder_style),
				app.getString(R.string.array_item_folder_style_icon_value)).commit();
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();

		// Folder rows (icon style): "name(count)" and the folder icon, no checkbox outside selection.
		ListAdapter folders = activity.imageGrid.getAdapter();
		assertTrue(folders instanceof FolderCheckAdapter);
		String[] names = {"Camera(2)", "Trip(1)"};
		for (int i = 0; i < 2; i++) {
			// With a null convertView, getView inflates a fresh row each time, so each row is
			// checked on its own.
			View row = folders.getView(i, null, activity.imageGrid);
			assertEquals(names[i], text(row, R.id.folder_name_text));
			assertEquals(R.drawable.ic_folder, shadowOf(((ImageView) row.findViewById(R.id.folder_imageview)).getDrawable()).getCreatedFromResId());
			assertEquals(View.INVISIBLE, row.findViewById(R.id.folder_checkbox).getVisibility());
		}
		assertEquals("Movies(1)", text(activity.videoGrid.getAdapter().getView(0, null, activity.videoGrid), R.id.folder_name_text));

		// The opened folder's photos: a long press checks one, and only that one gets the frame.
		activity.imageGrid.performItemClick(null, 0, 0);
		idle();
		// The adapter is fetched again because opening a folder swaps the grid's adapter for a
		// PhotoAdapter.
		ListAdapter photos = activity.imageGrid.getAdapter();
		assertTrue(photos instanceof PhotoAdapter);
		assertEquals(2, photos.getCount());
		assertEquals(newest, ((MediaItem) photos.getItem(0)).path);
		// A long press at position 1 checks the second item. Only the checked row's view gets left
		// padding, which forms the frame.
		activity.imageGrid.getOnItemLongClickListener().onItemLongClick(activity.imageGrid, null, 1, 1);
		assertTrue(((MediaItem) photos.getItem(1)).checked);
		assertEquals(0, photos.getView(0, null, activity.imageGrid).getPaddingLeft());
		assertTrue(photos.getView(1, null, activity.imageGrid).getPaddingLeft() > 0);

		// An opened video folder labels each row with the video's title.
		activity.videoGrid.performItemClick(null, 0, 0);
		idle();
		ListAdapter videos = activity.videoGrid.getAdapter();
		assertTrue(videos instanceof VideoAdapter);
		assertEquals("clip", text(videos.getView(0, null, activity.videoGrid), R.id.video_name_text));
	}

	@Test
	public void storageRootsAndSdCardPaths() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
		// card1 and card2 sit beside the directory that holds primary storage. Only card1 is
		// mounted, and both are removable and not primary.
		File card = new File(new File(primary).getParentFile(), "card1");
		File gone = new File(card.getParentFile(), "card2");
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("card1", card, "SD", Process.myUserHandle(),
				Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("card2", gone, "SD", Process.myUserHandle(),
				Environment.MEDIA_UNMOUNTED).setIsPrimary(false).setIsRemovable(true).build());

		// Primary first, then the mounted volume; the unmounted one is left out.
		assertArrayEquals(new String[] {primary, card.getAbsolutePath()}, StorageUtils.getStoragePaths(context));
		String onCard = card.getAbsolutePath() + "/DCIM/x.jpg";
		// A path under card1 resolves to card1's root and counts as an SD card path, while a path
		// under primary storage does not.
		assertEquals(card.getAbsolutePath(), StorageUtils.getStorageRoot(context, onCard));
		assertTrue(StorageUtils.isSdCardPath(context, onCard));
		assertFalse(StorageUtils.isSdCardPath(context, primary + "/DCIM/x.jpg"));
		// A sibling whose name only starts like the card is not on it, and falls back to primary.
		assertEquals(primary, StorageUtils.getStorageRoot(context, card.getAbsolutePath() + "0/x.jpg"));
		// A null path is accepted and gives false.
		assertFalse(StorageUtils.isSdCardPath(context, null));
	}
}
