/*
 * Shows a list of picture paths one per page, with a thumbnail strip, a menu that hides itself and
 * a slideshow. The menu and slideshow timers share one Handler. onCreate reads the paths, start
 * index and public flag from the intent, wires one listener object per control and builds the
 * pages. reloadPager rebuilds the pages whenever imagePaths changes, and startIndex is the
 * position that the title, the thumbnail selection and the delete dialog all read. Decoding scales
 * each picture to about screen size and applies its EXIF turn, and any bitmap that is replaced is
 * recycled.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.smartgallery.view.ImageViewTouch;
import com.sp.smartgallery.view.PaintedBitmapDrawable;
import com.sp.smartgallery.view.SGLGallery;
import com.sp.smartgallery.view.SGViewPager;

import java.util.ArrayList;

/**
 * Full-screen pager over the pictures GalleryActivity.openImageViewer passes: zoom, rotate,
 * share, delete, hide/unhide and slideshow. RESULT_OK tells the gallery that the folder changed.
 */
public class ImageViewer extends Activity {

	// The picture shown last; the gallery scrolls to it on return.
	static String currentImagePath = "";

	/**
	 * Taken from the intent and changed in place by deletes. Both adapters read its size each time
	 * they are asked.
	 */
	ArrayList<String> imagePaths;
	/**
	 * Index of the shown page, 0 when the intent gives none. Code that removes entries must keep
	 * it below imagePaths.size().
	 */
	int startIndex;
	/**
	 * true when the extra is missing. It decides between a MediaStore delete and a database
	 * delete, and sets the publish button's label.
	 */
	boolean isPublic;
	/**
	 * Created in onCreate, so it posts to the main thread. Both hideMenuTask and slideshowTask run
	 * through it.
	 */
	Handler handler;
	SGViewPager viewPager;
	SGLGallery thumbnailGallery;
	View menuLayout;
	private TextView titleText;
	View currentItemView;
	View previousItemView;
	// True while a thumbnail click changes the page.
	boolean pageChangeFromThumbnail;
	boolean slideshowRunning;
	boolean slideshowAnimation = true;
	/**
	 * Milliseconds between slide steps.
	 */
	long slideshowInterval = 3000;
	private Runnable slideshowTask;
	Runnable hideMenuTask;
	PageChangeListener pageChangeListener;
	ImageViewTouch.TapListener tapListener;
	View.OnTouchListener pagerTouchListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer_main);
		Intent intent = getIntent();
		imagePaths = intent.getStringArrayListExtra("EXTRA_IMAGE_PATH_LIST");
		startIndex = intent.getIntExtra("EXTRA_IMAGE_START_INDEX", 0);
		isPublic = intent.getBooleanExtra("EXTRA_IS_PUBLIC_IMAGE", true);
		handler = new Handler();
		pageChangeListener = new PageChangeListener(this);
		tapListener = new ImageViewTapListener(this);
		pagerTouchListener = new ImageTouchListener(this);
		hideMenuTask = new HideControlsRunnable(this);
		slideshowTask = new SlideshowRunnable(this);

		menuLayout = findViewById(R.id.image_viewer_menu_layout);
		titleText = (TextView) findViewById(R.id.image_viewer_title_text);
		// One touch listener object is shared by the menu layout and the thumbnail strip.
		View.OnTouchListener menuTouch = new TouchListener(this);
		menuLayout.setOnTouchListener(menuTouch);
		thumbnailGallery = (SGLGallery) findViewById(R.id.image_viewer_thumbnail_gallery);
		thumbnailGallery.setAdapter(new ThumbnailAdapter(this));
		thumbnailGallery.setOnItemClickListener(new ItemClickListener(this));
		thumbnailGallery.setOnTouchListener(menuTouch);
		findViewById(R.id.image_viewer_rotate_left_btn).setOnClickListener(new RotateLeftListener(this));
		findViewById(R.id.image_viewer_rotate_right_btn).setOnClickListener(new RotateRightListener(this));
		findViewById(R.id.image_viewer_share_btn).setOnClickListener(new ShareClickListener(this));
		findViewById(R.id.image_viewer_delete_btn).setOnClickListener(new DeleteClickListener(this));
		Button publishButton = (Button) findViewById(R.id.image_viewer_publish_btn);
		// Public pictures show the hide label, private ones the publish label.
		publishButton.setText(isPublic ? R.string.folder_menu_hidden : R.string.folder_menu_publish);
		publishButton.setOnClickListener(new PublishClickListener(this));
		findViewById(R.id.image_viewer_slideshow_btn).setOnClickListener(new SlideshowClickListener(this));

		viewPager = (SGViewPager) findViewById(R.id.image_viewer_viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		// Called after the page change listener is set, so the onPageSelected that reloadPager
		// posts reaches it.
		reloadPager();

		// A viewer opened for a slideshow starts with the menu hidden. The first step runs after
		// slideshowInterval.
		if (intent.getBooleanExtra("EXTRA_START_SLIDESHOW", false)) {
			hideMenu();
			startSlideshow();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending slideshow and menu callbacks are removed so that neither runs after the activity
		// is gone.
		stopSlideshow();
		handler.removeCallbacks(hideMenuTask);
		// Only the pages the pager currently holds are visited, not one per path.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			((ImageViewTouch) viewPager.getChildAt(i).findViewById(R.id.image_viewer_item_imageview)).stopGifAnimation();
		}
		super.onDestroy();
	}

	/**
	 * Rebuilds the pages after the list changed, on startIndex. onPageSelected is run again once
	 * the pages exist (a view's post waits for its first layout), since the pager does not report
	 * a page it already shows.
	 */
	void reloadPager() {
		// With no picture left the viewer closes.
		if (imagePaths.size() == 0) {
			finish();
			return;
		}
		// A new adapter, rather than notifyDataSetChanged, makes the pager drop all pages and
		// build them again from imagePaths.
		viewPager.setAdapter(new ImageViewerAdapter(this));
		viewPager.setCurrentItem(startIndex, false);
		((BaseAdapter) thumbnailGallery.getAdapter()).notifyDataSetChanged();
		viewPager.post(new CurrentPageRunnable(this));
	}

	void updateTitleText() {
		// For example, startIndex 0 with 5 paths shows "1/5".
		titleText.setText((startIndex + 1) + "/" + imagePaths.size());
	}

	/**
	 * Shows the menu on the current thumbnail; it hides itself 3 s later.
	 */
	void showMenu() {
		menuLayout.setVisibility(View.VISIBLE);
		thumbnailGallery.setSelection(startIndex);
		// Removing the pending task first means each call restarts the 3 s countdown, instead of
		// an earlier hide firing sooner.
		handler.removeCallbacks(hideMenuTask);
		handler.postDelayed(hideMenuTask, 3000);
	}

	void hideMenu() {
		handler.removeCallbacks(hideMenuTask);
		menuLayout.setVisibility(View.GONE);
	}

	void startSlideshow() {
		slideshowRunning = true;
		// Removing the pending task first means a second call does not queue another step.
		handler.removeCallbacks(slideshowTask);
		handler.postDelayed(slideshowTask, slideshowInterval);
	}

	void stopSlideshow() {
		slideshowRunning = false;
		handler.removeCallbacks(slideshowTask);
	}

	/**
	 * Stops the view's GIF and recycles the bitmap it still shows.
	 */
	void cleanClearImageView(ImageViewTouch imageView) {
		imageView.stopGifAnimation();
		Drawable d = imageView.getDrawable();
		if (d instanceof PaintedBitmapDrawable) {
			// The drawable is detached before its bitmap is recycled, so the view never draws a
			// recycled bitmap.
			imageView.setImageDrawable(null);
			((PaintedBitmapDrawable) d).getBitmap().recycle();
		}
	}

	/**
	 * Turns the shown picture by degrees (the file is not changed).
	 */
	void rotateTouchImage(ImageViewTouch imageView, float degrees) {
		Drawable d = imageView.getDrawable();
		if (d instanceof PaintedBitmapDrawable) {
			Bitmap old = ((PaintedBitmapDrawable) d).getBitmap();
			// The turned copy is shown before the old bitmap is recycled, so the view always holds
			// a live bitmap.
			imageView.displayBitmap(rotateBitmap(old, degrees), true, null, 5);
			old.recycle();
		}
	}

	/**
	 * Decodes the picture at no more than about screen size, turned by its EXIF orientation. Null
	 * when it cannot be decoded or memory runs out.
	 */
	Bitmap loadRotatedBitmap(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight, with no pixels decoded. If it
			// fails, both are -1, the loop below stops at 1 and the real decode returns null.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The picture's longer side is compared against the screen's longer side.
			int screen = Math.max(dm.widthPixels, dm.heightPixels);
			options.inSampleSize = 1;
			// The sample size doubles while the next halving still reaches the screen size. For
			// 4000 px on a 1080 px screen: 4000/2 = 2000 ≥ 1080 gives 2, then 4000/4 = 1000 < 1080
			// stops, so the decode is 2000 px.
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= screen) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			int rotation = getExifRotation(path);
			// With a nonzero rotation, the decoded bitmap is swapped for a turned copy and the
			// original is recycled. With 0 it is returned as decoded.
			if (bitmap != null && rotation != 0) {
				Bitmap rotated = rotateBitmap(bitmap, rotation);
				bitmap.recycle();
				bitmap = rotated;
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * The clockwise degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for; 0 when
	 * there is none or it cannot be read.
	 */
	public static int getExifRotation(String path) {
		try {
			// Mirrored or transposed orientations match no case, so they give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * A new bitmap holding b turned clockwise by degrees; b itself is left as it is.
	 */
	public static Bitmap rotateBitmap(Bitmap b, float degrees) {
		Matrix m = new Matrix();
		// The turn is about the bitmap's centre. createBitmap sizes the result to fit, so 90 or
		// 270 swaps width and height, and true turns on filtering.
		m.setRotate(degrees, b.getWidth() / 2f, b.getHeight() / 2f);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	/**
	 * The thumbnail strip: one view per path, each loaded on its own thread.
	 */
	static class ThumbnailAdapter extends BaseAdapter {
		final ImageViewer viewer;
		final Activity activity;
		final boolean isPublic;

		/**
		 * isPublic is copied here, so a later change to the viewer's flag is not seen by this
		 * adapter.
		 */
		ThumbnailAdapter(ImageViewer viewer) {
			this.viewer = viewer;
			this.activity = viewer;
			this.isPublic = viewer.isPublic;
		}

		@Override
		public int getCount() {
			// Reads the viewer's list each time, so notifyDataSetChanged in reloadPager shows
			// deletions.
			return viewer.imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return viewer.imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused. Each call makes a new view and starts a new thread, so
			// a thumbnail scrolled back into view is loaded again.
			ImageView imageView = new ImageView(activity);
			// 56 dp in pixels; for example 112 px at density 2.
			int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
			// The view is returned empty at once. ThumbnailLoadThread gets its position and fills
			// it later.
			new ThumbnailLoadThread(this, position, imageView).start();
			return imageView;
		}
	}
}
