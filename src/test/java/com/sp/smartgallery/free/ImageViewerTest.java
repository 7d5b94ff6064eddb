/*
 * Drives the ImageViewer activity under Robolectric against three files made in setUp: a JPEG with
 * an EXIF turn, a PNG and an animated GIF. Each test starts a viewer through open or start. These
 * record the controller in started, so tearDown can end every viewer and its GIF thread. waitFor
 * alternates real sleeps, which let background decoding threads run, with steps of the main
 * looper's clock, which run posted callbacks. The helpers image, error and title read the current
 * page. touch, doubleTap and drag build MotionEvents stamped with the current uptime. Results are
 * checked through the viewer's fields, its pager, dialogs, started intents and MediaStore rows.
 */
package com.sp.smartgallery.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sp.smartgallery.free.cache.MediaItem;
import com.sp.smartgallery.host.HostMedia;
import com.sp.smartgallery.view.ImageViewTouch;
import com.sp.smartgallery.view.PaintedBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
	/**
	 * The fixture files from setUp; open falls back to them in the order jpg, png, gif, so index 0
	 * is the JPEG, 1 the PNG and 2 the GIF.
	 */
	private File jpg, png, gif;
	/**
	 * Sent by open as EXTRA_IS_PUBLIC_IMAGE; a test sets it to false before opening a private
	 * file, and each test gets a fresh instance where it is true again.
	 */
	private boolean isPublic = true;
	/**
	 * Holds every controller that start built, including several per test, so tearDown can run
	 * each one down its lifecycle.
	 */
	private final List<ActivityController<ImageViewer>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Runs before any file is made, because the later steps place files under HostMedia.dir
		// and register them with HostMedia.scan.
		HostMedia.setUp();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: bytes holding no picture decode to null
		// 64x48 JPEG whose EXIF says "turn 90 degrees", a PNG and a two-frame (red, blue) GIF.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The picture is 64 wide and 48 high; after the EXIF turn the viewer must show it 48 wide
		// and 64 high.
		new Canvas(b).drawColor(Color.RED);
		jpg = new File(HostMedia.dir("Pictures"), "a.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The orientation tag is added to the already saved JPEG and written back by
		// saveAttributes, so the scan below sees the final file.
		ExifInterface exif = new ExifInterface(jpg.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		HostMedia.scan(jpg);
		// addImage writes and registers the PNG in one call; the rotate and details tests rely on
		// its picture being 64x48.
		png = HostMedia.addImage("Pictures", "b.png", Color.GREEN);
		gif = new File(HostMedia.dir("Pictures"), "c.gif");
		// Kept as ints so that values above 127 need no casts; OutputStream.write(int) keeps only
		// the low eight bits of each.
		int[] bytes = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 255, 0, 0, 0, 0, 255,
				0x21, 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0,
				0x21, 0xF9, 4, 0, 5, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
				0x21, 0xF9, 4, 0, 5, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0, 0x3B};
		try (FileOutputStream out = new FileOutputStream(gif)) {
			for (int x : bytes) out.write(x);
		}
		HostMedia.scan(gif);
	}

	/** Playing GIFs stop with their viewer, so no frame thread outlives the test. */
	@After
	public void tearDown() {
		// Lifecycle order is kept (pause, then stop, then destroy), as it would be on a device.
		for (ActivityController<ImageViewer> c : started) c.pause().stop().destroy();
	}

	/** Starts the viewer with the extras GalleryActivity.openImageViewer puts in. */
	private ImageViewer open(int index, boolean slideshow, File... files) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		// With no files given, the three fixtures are sent in a fixed order, so a start index
		// picks a known file.
		for (File f : (files.length > 0 ? Arrays.asList(files) : Arrays.asList(jpg, png, gif))) paths.add(f.getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewer.class);
		intent.putStringArrayListExtra("EXTRA_IMAGE_PATH_LIST", paths);
		intent.putExtra("EXTRA_IMAGE_START_INDEX", index);
		intent.putExtra("EXTRA_IS_PUBLIC_IMAGE", isPublic);
		intent.putExtra("EXTRA_START_SLIDESHOW", slideshow);
		return start(intent);
	}

	private ImageViewer start(Intent intent) throws Exception {
		// setup takes the activity through create, start and resume with the given intent.
		ActivityController<ImageViewer> c = Robolectric.buildActivity(ImageViewer.class, intent).setup();
		started.add(c);
		final ImageViewer v = c.get();
		// The viewer counts as ready once the current page exists and shows either a drawable or
		// its error layout, so viewers whose first page fails to load also return.
		waitFor(() -> v.currentItemView != null && (image(v).getDrawable() != null || error(v).getVisibility() == View.VISIBLE));
		return v;
	}

	/** Waits for background loads: 10 ms real time and 1 ms of the main looper's clock a step. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// At most 500 rounds: about 5 s of real time and 500 ms of looper time before the final
		// check.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			later(1);
		}
		// Checked once more after the loop, so a timeout fails here and not at some later
		// assertion.
		assertTrue(cond.getAsBoolean());
	}

	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static ImageViewTouch image(ImageViewer v) {
		return (ImageViewTouch) v.currentItemView.findViewById(R.id.image_viewer_item_imageview);
	}

	private static View error(ImageViewer v) {
		return v.currentItemView.findViewById(R.id.image_load_error_layout);
	}

	private static String title(ImageViewer v) {
		return ((TextView) v.findViewById(R.id.image_viewer_title_text)).getText().toString();
	}

	private static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		// A single event at (20, 20) whose down time and event time are both now; callers pass
		// DOWN or UP.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20, 20, 0));
	}

	private static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart, each lifted 10 ms after it went down, so they read as one double
		// tap.
		for (long d : new long[] {0, 100}) {
			view.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, 20, 20, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 10, MotionEvent.ACTION_UP, 20, 20, 0));
		}
	}

	/** A one-finger drag by dx, as pan gestures come. */
	private static void drag(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		// Starts at (200, 200) and moves by dx in two halves over 200 ms; no UP is sent, so the
		// gesture is still under way when the test reads the matrix.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 200 + dx, 200, 0));
	}

	@Test
	public void opensOnGivenPictureTurnedByExifAndBackKeepsIt() throws Exception {
		ImageViewer v = open(0, false);
		// 48 by 64: the 64x48 JPEG has been turned by its EXIF tag before it is shown.
		assertEquals(48, image(v).getDrawable().getIntrinsicWidth());
		assertEquals(64, image(v).getDrawable().getIntrinsicHeight());
		assertEquals("1/3", title(v));
		assertEquals(jpg.getPath(), ImageViewer.currentImagePath);
		v.onBackPressed();
		assertTrue(v.isFinishing());
		// Back with nothing changed leaves the result cancelled; the delete and hide tests expect
		// RESULT_OK instead.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(v).getResultCode());
	}

	@Test
	public void pageChangeAndThumbnailTapMoveTitleAndStripAndResetLeftZoom() throws Exception {
		final ImageViewer v = open(0, false);
		ImageViewTouch first = image(v);
		// The first page is zoomed before the page change, so the test can see it reset once the
		// pager settles.
		first.zoomTo(2f, 0, 0);
		v.viewPager.setCurrentItem(1);
		waitFor(() -> image(v).getDrawable() != null);
		assertEquals("2/3", title(v));
		assertEquals(1, v.thumbnailGallery.getSelectedItemPosition());
		assertEquals(png.getPath(), ImageViewer.currentImagePath);
		// The reset of the page that was left runs when scrolling goes idle; the test calls the
		// listener itself with that state.
		v.pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		waitFor(() -> first.getScale() == 1f);
		v.thumbnailGallery.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, v.viewPager.getCurrentItem());
		assertEquals("3/3", title(v));
		// The flag that marks a thumbnail-driven change is cleared again once the page has
		// changed.
		assertFalse(v.pageChangeFromThumbnail);
	}

	@Test
	public void galleryTapOpensViewerOnPictureAndFolderSlideshowStartsInOrder() throws Exception {
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		later(100);
		// The first tap, on position 0, opens a folder; the loop then finds the PNG's position
		// among the MediaItems the grid lists.
		g.imageGrid.performItemClick(null, 0, 0);
		later(100);
		int i = 0;
		while (!png.getPath().equals(((MediaItem) g.imageGrid.getAdapter().getItem(i)).path)) i++;
		shadowOf(g).clearNextStartedActivities(); // the gallery's own first-run screens
		g.imageGrid.performItemClick(null, i, 0);
		// The viewer is started with the exact intent the gallery sent, so the gallery's extras
		// are what is tested.
		start(shadowOf(g).getNextStartedActivityForResult().intent);
		assertEquals(png.getPath(), ImageViewer.currentImagePath);

		g.imagePage.findViewById(R.id.slide_show_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // reversed
		Intent show = shadowOf(g).getNextStartedActivityForResult().intent;
		assertTrue(show.getBooleanExtra("EXTRA_START_SLIDESHOW", false));
		assertEquals(0, show.getIntExtra("EXTRA_IMAGE_START_INDEX", -1));
		// Reversed order over three items: the list starts with the item at position 2, and the
		// start index is 0.
		assertEquals(((MediaItem) g.imageFolders.get(2)).path, show.getStringArrayListExtra("EXTRA_IMAGE_PATH_LIST").get(0));
	}

	@Test
	public void pageThatFailedToLoadIsRetriedWhenShown() throws Exception {
		File late = new File(HostMedia.dir("Pictures"), "late.png"); // still empty, as while it is copied
		late.createNewFile();
		// Two pages; the second file is empty, so its decode gives null and its page shows the
		// error layout.
		final ImageViewer v = open(0, false, png, late);
		// Pages carry their index as a tag, which is how the page that is not current is reached.
		final View first = v.currentItemView, next = v.viewPager.findViewWithTag(1);
		waitFor(() -> next.findViewById(R.id.image_load_error_layout).getVisibility() == View.VISIBLE);
		// The file is filled only after its error shows, so only a retry can load it.
		java.nio.file.Files.copy(png.toPath(), late.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		v.viewPager.setCurrentItem(1);
		// Also waits for the pager to be enabled again, so the retry has fully ended before the
		// checks.
		waitFor(() -> image(v).getDrawable() != null && v.viewPager.isEnabled());
		assertEquals(View.GONE, error(v).getVisibility());
		// The retry first freed the other pages, which show their error until shown again.
		assertEquals(View.VISIBLE, first.findViewById(R.id.image_load_error_layout).getVisibility());
		v.viewPager.setCurrentItem(0);
		// Showing the freed first page again loads it anew and hides its error.
		waitFor(() -> image(v).getDrawable() != null && error(v).getVisibility() == View.GONE);
	}

	@Test
	public void aPageLeftBeforeItsCheckLeavesTheNextPageItsOwnRetry() throws Exception {
		File late = new File(HostMedia.dir("Pictures"), "late.png");
		late.createNewFile();
		// Three pages with the empty file last; the jump to page 2 follows the jump to page 1 at
		// once.
		final ImageViewer v = open(0, false, png, jpg, late);
		v.viewPager.setCurrentItem(1);
		v.viewPager.setCurrentItem(2); // before the check of page 1 ran
		final View third = v.viewPager.findViewWithTag(2);
		// The last page still runs its own retry, which fails because the file is still empty, and
		// the pager is enabled again.
		waitFor(() -> v.viewPager.isEnabled() && third.findViewById(R.id.image_load_error_layout).getVisibility() == View.VISIBLE);
		assertNull(image(v).getDrawable());
	}

	@Test
	public void zoomStaysBetweenFitAndMaxPansWithoutGapsAndLocksPager() throws Exception {
		ImageViewer v = open(0, false);
		ImageViewTouch iv = image(v);
		int w = iv.getWidth();
		float[] m = new float[9];
		float[] fitted = new float[9];
		// The fitted matrix is saved before any zoom so the snap back to fit can be compared value
		// by value.
		iv.getImageMatrix().getValues(fitted);
		doubleTap(iv);
		// A double tap at fit zooms to 2x.
		assertEquals(2f, iv.getScale(), 1e-4);
		touch(iv, MotionEvent.ACTION_DOWN);
		// A finger down while zoomed locks the pager, so a pan does not turn the page.
		assertFalse(v.viewPager.isEnabled());
		iv.zoomTo(50f, 0, 0);
		// A request for 50x is capped at 5x.
		assertEquals(5f, iv.getScale(), 1e-4);
		// A drag 5000 px to the right far overshoots, so the left edge must be held at x = 0.
		drag(iv, 5000);
		iv.getImageMatrix().getValues(m);
		assertEquals(0f, m[Matrix.MTRANS_X], 0.5f); // no gap on the left
		drag(iv, -5000);
		iv.getImageMatrix().getValues(m);
		// Shown width is the intrinsic 48 (after the EXIF turn) times the x scale; at 5x that is
		// about 240 px, which must exceed the view's width.
		float picWidth = 48 * m[Matrix.MSCALE_X];
		assertTrue(picWidth > w);
		// The right edge, translation plus width, lies on the view's right border.
		assertEquals(w, m[Matrix.MTRANS_X] + picWidth, 0.5f); // nor on the right
		iv.zoomTo(0.5f, 0, 0);
		// A request for 0.5x is raised to the fitted 1x.
		assertEquals(1f, iv.getScale(), 1e-4);
		iv.getImageMatrix().getValues(m);
		assertArrayEquals(fitted, m, 0.01f); // below fit it snaps back, pan dropped
		touch(iv, MotionEvent.ACTION_DOWN);
		// At fit scale a finger down leaves the pager free again.
		assertTrue(v.viewPager.isEnabled());
		iv.zoomTo(3f, 0, 0);
		later(400);
		doubleTap(iv); // zoomed: eases back out
		waitFor(() -> iv.getScale() == 1f);
	}

	@Test
	public void tapTogglesMenuWhichHidesItself() throws Exception {
		ImageViewer v = open(1, false);
		// Without a slideshow the menu is shown at start.
		assertEquals(View.VISIBLE, v.menuLayout.getVisibility());
		touch(image(v), MotionEvent.ACTION_DOWN);
		touch(image(v), MotionEvent.ACTION_UP);
		// Each check comes 400 ms after the tap, so a toggle posted with a delay has run by then.
		later(400);
		assertEquals(View.GONE, v.menuLayout.getVisibility());
		touch(image(v), MotionEvent.ACTION_DOWN);
		touch(image(v), MotionEvent.ACTION_UP);
		later(400);
		assertEquals(View.VISIBLE, v.menuLayout.getVisibility());
		// Left alone for 3000 ms, the shown menu hides without any touch.
		later(3000);
		assertEquals(View.GONE, v.menuLayout.getVisibility());
	}

	@Test
	public void rotateTurnsShownPicture() throws Exception {
		ImageViewer v = open(1, false);
		v.findViewById(R.id.image_viewer_rotate_right_btn).performClick();
		// Rotating right turns the 64x48 PNG to 48x64; rotating left brings the width back to 64.
		assertEquals(48, image(v).getDrawable().getIntrinsicWidth());
		assertEquals(64, image(v).getDrawable().getIntrinsicHeight());
		v.findViewById(R.id.image_viewer_rotate_left_btn).performClick();
		assertEquals(64, image(v).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void slideshowAdvancesInOrderStopsOnTouchAndAtTheEnd() throws Exception {
		final ImageViewer v = open(0, true);
		// A slideshow start hides the menu from the first picture on.
		assertEquals(View.GONE, v.menuLayout.getVisibility());
		// Each slide lasts 3000 ms, after which page 1 is current.
		later(3000);
		waitFor(() -> v.viewPager.getCurrentItem() == 1 && image(v).getDrawable() != null);
		// A touch stops the slideshow, so a further 3000 ms leaves page 1 in place.
		touch(image(v), MotionEvent.ACTION_DOWN);
		later(3000);
		assertEquals(1, v.viewPager.getCurrentItem());
		// The slideshow button restarts it, hiding the menu again.
		v.findViewById(R.id.image_viewer_slideshow_btn).performClick();
		assertEquals(View.GONE, v.menuLayout.getVisibility());
		later(3000);
		assertEquals(2, v.viewPager.getCurrentItem());
		// On the last page the next interval ends the slideshow and shows the menu instead of
		// moving on.
		later(3000);
		assertFalse(v.slideshowRunning);
		assertEquals(View.VISIBLE, v.menuLayout.getVisibility());
	}

	@Test
	public void gifPlaysItsFrames() throws Exception {
		final ImageViewer v = open(2, false);
		// Pixel colours are gathered across the waits; seeing both colours proves that at least
		// one frame change was shown.
		final Set<Integer> seen = new HashSet<Integer>();
		waitFor(() -> {
			seen.add(((PaintedBitmapDrawable) image(v).getDrawable()).getBitmap().getPixel(0, 0));
			return seen.contains(Color.RED) && seen.contains(Color.BLUE);
		});
		// The current page's state is 1 while it plays; once page 1 is current, the GIF page's
		// state goes to 0.
		assertEquals(1, image(v).getGifState());
		v.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> ((ImageViewTouch) v.viewPager.findViewWithTag(2).findViewById(R.id.image_viewer_item_imageview)).getGifState() == 0);
	}

	@Test
	public void shareSendsThePicture() throws Exception {
		ImageViewer v = open(1, false);
		v.findViewById(R.id.image_viewer_share_btn).performClick();
		Intent chooser = shadowOf(v).getNextStartedActivity();
		// The share button wraps an ACTION_SEND in a chooser; the stream is the PNG's file Uri.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteMovesOnThenClosesWhenNoneLeft() throws Exception {
		// Two pictures, starting on the PNG.
		final ImageViewer v = open(1, false, jpg, png);
		v.findViewById(R.id.image_viewer_delete_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the first delete the viewer shows the remaining JPEG as 1/1.
		waitFor(() -> image(v).getDrawable() != null && "1/1".equals(title(v)));
		assertEquals(jpg.getPath(), ImageViewer.currentImagePath);
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		// count looks only at .jpg and .png rows, so with two such files it goes from 2 to 1 to 0.
		assertEquals(1, count());
		v.findViewById(R.id.image_viewer_delete_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work that finishes the viewer once its last picture is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(v.isFinishing());
		assertEquals(0, count());
	}

	@Test
	public void hideSharePrivateAndUnhideFromViewer() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The binding to ProgressService is answered with the real service's binder, so hiding
		// work can run.
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, ProgressService.class),
				Robolectric.setupService(ProgressService.class).onBind(null));
		Robolectric.buildActivity(GalleryActivity.class).setup(); // the gallery makes the private folders
		final ImageViewer v = open(1, false);
		// On a public picture the publish button opens the folder chooser, and row 0 is taken.
		v.findViewById(R.id.image_viewer_publish_btn).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListView folders = (android.widget.ListView) chooser.findViewById(R.id.folder_listview);
		folders.performItemClick(null, 0, 0);
		// Hiding removes the PNG from the viewer's list (3 to 2) and from its public place.
		waitFor(() -> v.imagePaths.size() == 2 && !png.exists());
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());

		// The hidden copy is found by walking the whole storage for a file under /image/private/.
		File hidden = java.nio.file.Files.walk(HostMedia.dir("").toPath()).map(Path::toFile)
				.filter(f -> f.isFile() && f.getPath().contains("/image/private/")).findFirst().get();
		// The next viewer is opened as private, which changes how share and publish act.
		isPublic = false;
		final ImageViewer p = open(0, false, hidden);
		shadowOf(p).clearNextStartedActivities(); // the gallery's own first-run screens
		p.findViewById(R.id.image_viewer_share_btn).performClick();
		// A private share arrives only after background work, so the test waits for the started
		// activity.
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		p.findViewById(R.id.image_viewer_publish_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Publishing moves the file back to its public path, and the viewer's list becomes empty.
		waitFor(() -> png.exists() && !hidden.exists() && p.imagePaths.isEmpty());
		// With no picture left the viewer closes, and the gallery reloads.
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
	}

	private static int count() {
		android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data like '%.jpg' or _data like '%.png'", null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
