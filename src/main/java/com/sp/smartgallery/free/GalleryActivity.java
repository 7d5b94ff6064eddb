/*
 * Lists image and video buckets from MediaStore and from the app's private_image and private_video
 * tables, then swaps the same list field, adapter and grid over to one bucket's items when it is
 * opened. loadFolders resets a page to the folder list and loadFolderContents fills it with items.
 * showBrowseMode and showSelectionMode then switch the grid's click listeners on top of that
 * shared per-page state. Locking renames files into a hidden private directory and records them in
 * the database, and unlocking moves them back and inserts MediaStore rows again, both on daemon
 * threads behind a progress dialog. When the running-lock preference is on, a lock screen is
 * requested on resume. The results of this activity's own sub-activities clear resumeLockCheck so
 * returning from them does not ask again.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.ads.AdManager;
import com.sp.ads.AppUtils;
import com.sp.smartgallery.free.adapter.BaseFolderAdapter;
import com.sp.smartgallery.free.adapter.FolderAdapter;
import com.sp.smartgallery.free.adapter.FolderCheckAdapter;
import com.sp.smartgallery.free.adapter.PhotoAdapter;
import com.sp.smartgallery.free.adapter.VideoAdapter;
import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;
import com.sp.smartgallery.free.database.GalleryDatabase;
import com.sp.smartgallery.locktype.LockScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Main gallery screen with two ViewPager pages: page 0 lists images and page 1 lists videos. Each
 * page is either in folder mode (a list of buckets) or shows the contents of one opened folder.
 * CacheEntry carries a folder's data here; absolutePath is the parent directory of the first file
 * seen in the bucket, and sortType the sort type of the opened folder.
 */
public class GalleryActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Thumbnail and cache directories sit under the primary external storage root. Thumbnails of
	 * private items are named by their new_filename, while files in CACHE_DIR are named by
	 * getThumbnailPath.
	 */
	public static final String IMAGE_THUMBNAIL_DIR =
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/.smartgalleryfree/media"+ "/image/.thumbnail";
	public static final String VIDEO_THUMBNAIL_DIR =
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/.smartgalleryfree/media"+ "/video/.thumbnail";
	public static final String CACHE_DIR =
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/.smartgalleryfree/media"+ "/cache";

	/**
	 * The pager's current item doubles as the media type everywhere in this class: getMediaType
	 * returns it directly.
	 */
	private ViewPager viewPager;

	Handler handler = new Handler();

	View imagePage;
	/**
	 * True while the image page shows the folder list, false once a folder's items are shown;
	 * videoFolderMode is the same for the video page.
	 */
	boolean imageFolderMode;
	BaseFolderAdapter imageFolderAdapter;
	GridView imageGrid;
	/**
	 * Holds CacheEntry folders in folder mode and MediaItem entries once a folder is opened, so
	 * the casts elsewhere depend on the current mode. loadFolders and onDestroy set it to null
	 * before it is rebuilt.
	 */
	List<BaseEntry> imageFolders = new ArrayList<BaseEntry>();
	/**
	 * The folder opened on the image page, or null while the folder list is shown; videoFolder
	 * plays the same role for the video page.
	 */
	CacheEntry imageFolder;
	CacheEntry videoFolder;
	/**
	 * True while item checkboxes are shown; a back press then leaves selection mode instead of
	 * leaving the folder.
	 */
	private boolean imageSelectionMode;

	View videoPage;
	boolean videoFolderMode;
	BaseFolderAdapter videoFolderAdapter;
	GridView videoGrid;
	List<BaseEntry> videoFolders = new ArrayList<BaseEntry>();
	private boolean videoSelectionMode;

	/**
	 * 0 lists public and private folders together, 1 only public folders, 2 only private folders;
	 * the value is read from preferences in onCreate and replaced by each loadFolders call.
	 */
	int folderViewType;

	private boolean largeScreenLayout;
	/**
	 * Set by createCacheDirs when the cache directory is empty; the result of request code 4 then
	 * shows a toast once and clears it.
	 */
	private boolean cacheDirEmpty;

	boolean showBackupNotice;
	boolean showCleanAppNotice;
	/**
	 * Filled by loadPreferences; the clean-app slide notice is only offered when one of the
	 * packages in getCleanAppPackages is installed.
	 */
	private boolean cleanAppInstalled;

	private long installTime;
	private boolean showProtectorAd;

	/**
	 * Chooses between folder thumbnails and plain folder icons; BitmapCache is used only when this
	 * is true.
	 */
	boolean useThumbnails;

	/**
	 * Counts down on back presses while the folder list is shown; the activity finishes when it
	 * reaches 0.
	 */
	int backPressCount = 2;
	private PagerAdapter pagerAdapter = new GalleryPagerAdapter(this);

	/**
	 * First visible folder position, saved when a folder is opened from the list and restored by
	 * loadFolders on the way back.
	 */
	int imageFolderListIndex, videoFolderListIndex;

	/**
	 * Bundle accepted by onRestoreInstanceState, kept only when saving had completed without
	 * error.
	 */
	Bundle savedState;
	/**
	 * When true, onResume asks for the lock screen. onStop sets it, and the results of this
	 * activity's own sub-activities clear it, so only a return from outside triggers the lock.
	 */
	boolean resumeLockCheck = true;
	boolean runningLock;
	/**
	 * Passed to ThumbnailLoader and the lock thread to decide whether thumbnails are saved to and
	 * read from disk.
	 */
	boolean thumbnailCacheEnabled;
	/**
	 * Action waiting on the lock screen's result when settings are opened through it.
	 */
	PendingWork pendingWork;

	BitmapCache bitmapCache;

	/**
	 * Static, so the display size check in isLargeScreen runs once per process and later
	 * activities reuse the answer.
	 */
	private static boolean largeScreenChecked;
	private static boolean largeScreen;

	/**
	 * Listens for unmount broadcasts with the file scheme; registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver mediaReceiver = new MediaUnmountReceiver(this);

	/**
	 * Registers the receiver first so onDestroy can always unregister it, even when the activity
	 * stops at the storage dialog. Without mounted storage nothing else is set up, no content view
	 * included, which is why onDestroy checks bitmapCache for null and wraps its view lookups in
	 * try blocks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addDataScheme("file");
		registerReceiver(mediaReceiver, filter);

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showSdCardDialog();
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// On first run the install time is stored and used for the rest of this launch.
		installTime = prefs.getLong(getString(R.string.pref_key_install_date_dont_use_ad), 0);
		if (installTime == 0) {
			installTime = System.currentTimeMillis();
			prefs.edit().putLong(getString(R.string.pref_key_install_date_dont_use_ad), installTime).commit();
		}

		// Large and extra-large layouts both compare at or above SCREENLAYOUT_SIZE_LARGE;
		// updateColumnCount uses this to allow four image columns in portrait.
		largeScreenLayout = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		if (prefs.getBoolean(getString(R.string.pref_key_full_screen_mode), false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Startup dialogs, the main usage guide (type 0) and the storage directories come before
		// setContentView, so createCacheDirs has set cacheDirEmpty before any result with request
		// code 4 can arrive.
		UpdateDialogs.showStartupDialogs(this);
		showHowToUse(0, R.string.pref_key_how_to_use);
		createCacheDirs();
		folderViewType = prefs.getInt(getString(R.string.pref_key_folder_view_type), 0); 

		setContentView(R.layout.gallery_main);

		if (AdManager.shouldShowAd(this)) {
			LinearLayout frame = (LinearLayout) findViewById(R.id.ads_layout);
			// The ad view is appended as the last child of ads_layout; onDestroy and removeAdView
			// find it again at that index.
			frame.addView(AdManager.createAdView(this, frame), frame.getChildCount());
			handler.postDelayed(new ScanStartRunnable(this), 2000);
			// 15 days is 1,296,000,000 ms, which still fits in an int. The extra button is shown
			// only when the install is that old, the last click on it is more than 10 days
			// (864,000,000 ms) past, and neither of the two named packages is installed.
			if (System.currentTimeMillis() - installTime > 15 * 24 * 3600 * 1000) {
				long clickDate = prefs.getLong(getString(R.string.pref_key_protector_ad_click_date), 0);
				long tenDays = 10 * 24 * 3600 * 1000;
				if (System.currentTimeMillis() - clickDate > tenDays) {
					if (!AppUtils.isPackageInstalled(this, "com.sp.protector.free") &&
							!AppUtils.isPackageInstalled(this, "com.sp.protector")) {
						showProtectorAd = true;
					}
				}
			}
		} else {
			// Without ads, a purchase check is posted for 10 seconds later instead of the delayed
			// scan.
			handler.postDelayed(new PurchaseCheckRunnable(this, prefs), 10000);
		}

		// Launch counter, incremented and stored on every start that gets past the storage check.
		int runCount = prefs.getInt(getString(R.string.pref_key_run_count), 0);
		prefs.edit().putInt(getString(R.string.pref_key_run_count), ++runCount).commit();
		bitmapCache = new BitmapCache(this);

		String folderStyle = prefs.getString(getString(R.string.pref_key_folder_style),
				getString(R.string.array_item_folder_style_thumbnails_value));
		// Any folder style other than the icon value, including the default, turns folder
		// thumbnails on.
		if (folderStyle.equals(getString(R.string.array_item_folder_style_icon_value))) {
			useThumbnails = false;
		} else {
			useThumbnails = true;
		}

		viewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
		viewPager.setPageMargin(10);
		viewPager.setAdapter(pagerAdapter);
		int mediaType = prefs.getInt(getString(R.string.pref_key_media_type), 0);
		// Restores the page shown at the last exit, as saved by onDestroy; false skips the
		// page-change animation.
		viewPager.setCurrentItem(mediaType, false);
		applyBackground();

		runningLock = prefs.getBoolean(getString(R.string.pref_key_running_lock), false);
		thumbnailCacheEnabled = prefs.getBoolean(getString(R.string.pref_key_thumbnail_cache_enable), true);

		loadPreferences(prefs);

		startLoadingTask(prefs);
		// Recovery runs on every start with a fresh Handler; its callback can reload the folders.
		FileRecovery.recover(this, new Handler(), new FolderReloadCallback(this), true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// bitmapCache is still null when onCreate returned at the storage check.
		if (bitmapCache != null) {
			bitmapCache.releaseAll();
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Saves the current page under the key onCreate reads, so the next launch opens the same
		// page.
		prefs.edit().putInt(getString(R.string.pref_key_media_type), getMediaType()).commit();

		unregisterReceiver(mediaReceiver);

		// The ad view is the last child of ads_layout; any failure here, such as no content view
		// having been set, is ignored.
		try {
			LinearLayout frame = (LinearLayout) findViewById(R.id.ads_layout);
			View adView = frame.getChildAt(frame.getChildCount() - 1);
			AdManager.destroyAdView(adView);
		} catch (Throwable e) {

		}

		// Lists are emptied and their adapters notified before the fields are nulled, then both
		// ThumbnailLoader instances (0 for images, 1 for videos) are released.
		try {
			if (imageFolders != null) {
				imageFolders.clear();
			}
			if (imageFolderAdapter != null) {
				imageFolderAdapter.notifyDataSetChanged();
			}
			imageFolders = null;
			if (videoFolders != null) {
				videoFolders.clear();
			}
			if (videoFolderAdapter != null) {
				videoFolderAdapter.notifyDataSetChanged();
			}
			videoFolders = null;
			ThumbnailLoader.releaseInstance(0);
			ThumbnailLoader.releaseInstance(1);

			System.gc();
		} catch (Throwable e) {

		}

		// Temporary files are removed on a separate minimum-priority thread started as the
		// activity goes away.
		Thread cleanerThread = new TempFolderCleanerThread(this);
		cleanerThread.setPriority(Thread.MIN_PRIORITY);
		cleanerThread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. Inside a folder it first leaves selection mode, then returns to
		// the folder list; only on the folder list does it count toward exiting.
		boolean processed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int mediaType;
			boolean inFolderMode;
			boolean inSelectionMode;
			if (getMediaType() == 0) {
				inFolderMode = imageFolderMode;
				inSelectionMode = imageSelectionMode;
				mediaType = 0;
			} else {
				inFolderMode = videoFolderMode;
				inSelectionMode = videoSelectionMode;
				mediaType = 1;
			}
			if (!inFolderMode) {
				if (inSelectionMode) {
					showBrowseMode(mediaType);
				} else {
					loadFolders(mediaType, folderViewType);
				}
			} else {
				// Starting from 2, the first press drops the count to 1 and shows the toast; a
				// second press while it is still 1 drops it to 0 and finishes. ResetStateRunnable
				// is posted 3 seconds after each toast.
				if (--backPressCount == 0) {
					finish();
				} else {
					Toast.makeText(getApplicationContext(), R.string.toast_msg_re_press_back_key, Toast.LENGTH_LONG).show();
					new Handler().postDelayed(new ResetStateRunnable(this), 3000);
				}
			}
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 reports changes through boolean extras, and each flag reapplies only its
		// own setting from preferences.
		if (requestCode == 2) {
			// onActivityResult runs before onResume, so clearing resumeLockCheck here keeps the
			// return from this sub-activity from showing the lock screen.
			resumeLockCheck = false;
			if (resultCode == RESULT_OK && data != null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				if (data.getBooleanExtra("EXTRA_IS_RECORVERED_MEDIA", false)) {
					loadFolders(getMediaType(), folderViewType);
				}
				if (data.getBooleanExtra("EXTRA_IS_CHANGED_BACKGROUND", false)) {
					applyBackground();
				}
				if (data.getBooleanExtra("EXTRA_IS_CHANGED_RUNNING_LOCK", false)) {
					runningLock = prefs.getBoolean(getString(R.string.pref_key_running_lock), false);
				}
				if (data.getBooleanExtra("EXTRA_IS_CHANGED_NO_TITLE_BAR", false)) {
					boolean noTitleBar = prefs.getBoolean(getString(R.string.pref_key_no_gallery_title_bar), false);
					if (imagePage != null) {
						imagePage.findViewById(R.id.gallery_title_layout)
						.setVisibility(noTitleBar? View.GONE : View.VISIBLE);
					}
					if (videoPage != null) {
						videoPage.findViewById(R.id.gallery_title_layout)
						.setVisibility(noTitleBar? View.GONE : View.VISIBLE);
					}
				}
				if (data.getBooleanExtra("EXTRA_IS_CHANGED_CACHE_ENABLE", false)) {
					thumbnailCacheEnabled = prefs.getBoolean(getString(R.string.pref_key_thumbnail_cache_enable), true);
				}
				if (data.getBooleanExtra("EXTRA_IS_CHANGED_AD_STATE", false)) {
					removeAdView();
				}
			}
		} else if (requestCode == 1) {
			// Request code 1 is the image viewer started by openImageViewer.
			resumeLockCheck = false;
			int mediaType = getMediaType();
			CacheEntry info = getFolderInfo(mediaType);
			// RESULT_OK reloads the opened folder and drops its cached folder thumbnails; any
			// other result only scrolls the grid to the image last shown.
			if (resultCode == RESULT_OK) {
				if (info != null) {
					loadFolderContents(mediaType, info.bucketId);
					if (useThumbnails) {
						bitmapCache.releaseBitmaps(info.bucketId, mediaType);
					}
				}
			} else {
				if (info != null && imageGrid != null) {
					int position = 0;
					// Finds the item whose path (privatePath in private folders, path otherwise)
					// ends with ImageViewer.currentImagePath; position stays 0 when nothing
					// matches.
					for (int i = 0; i < imageFolders.size(); i++) {
						MediaItem item = (MediaItem) imageFolders.get(i);
						String path = info.isPrivate? item.privatePath : item.path;
						if (path.endsWith(ImageViewer.currentImagePath)) {
							position = i;
							break;
						}
					}
					// Only an off-screen position is scrolled. margin is half the visible span, so
					// the target lands near the middle: with positions 10 to 24 visible, margin is
					// 7 and position 40 gives selection 33, while a negative selection is clamped
					// to 0.
					if (position < imageGrid.getFirstVisiblePosition() || position > imageGrid.getLastVisiblePosition()) {
						int margin = (int) ((imageGrid.getLastVisiblePosition() -
								imageGrid.getFirstVisiblePosition()) / 2.0f);
						int selection = position - margin;
						if (selection >= 0) {
							if (selection + margin > imageFolders.size() - 1) {
								selection = position;
							}
						} else {
							selection = 0;
						}

						imageGrid.setSelection(selection);
					}
					// The scale-in animation for that cell is posted to run 300 ms later.
					handler.postDelayed(new ScaleInAnimationRunnable(this, position), 300);
				}
			}
		} else if (requestCode == 3) {
			// Request code 3 is the lock screen. Work type 0 comes from onResume: success shows
			// the grids hidden there and failure closes the activity. Other types run pendingWork
			// only when the returned work number matches the one that was sent.
			if (resultCode == RESULT_OK && data != null) {
				int type = data.getIntExtra("EXTRA_UNLOCK_WORK_TYPE", 0);
				if (type == 0) { // started from app launch
					boolean result = data.getBooleanExtra("EXTRA_MAIN_UNLOCK_SUCCESS", false);
					if (result) {
						resumeLockCheck = false;
						if (imageGrid != null) {
							imageGrid.setVisibility(View.VISIBLE);
						}
						if (videoGrid != null) {
							videoGrid.setVisibility(View.VISIBLE);
						}
					} else {
						finish();
					}
				} else { // started from opening preference
					if (pendingWork != null) {
						int workNumber = data.getIntExtra("EXTRA_UNLOCK_WORK_NUMBER", -1);
						if (pendingWork.workNumber == workNumber) {
							handler.post(pendingWork.action);
						}
					}
				}
			}
		} else if (requestCode == 4) {
			// Request code 4 shows the cache-created toast once, only if createCacheDirs found the
			// cache directory empty.
			if (cacheDirEmpty) {
				showCacheCreatedToast();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Folder grids use 3 columns in portrait and 5 in landscape; item grids take the
		// pixel-size-based counts of updateColumnCount.
		if (imageGrid != null) {
			if (imageFolderMode) {
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					imageGrid.setNumColumns(3);
				} else {
					imageGrid.setNumColumns(5);
				}
			} else {
				updateColumnCount(0);
			}
		}
		if (videoGrid != null) {
			if (videoFolderMode) {
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					videoGrid.setNumColumns(3);
				} else {
					videoGrid.setNumColumns(5);
				}
			} else {
				updateColumnCount(1);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.default_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The options menu and the title popup share updateMenuItems, so both enable and title
		// their items the same way.
		updateMenuItems(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.default_menu_change_media_list:
			if (getMediaType() == 0) {
				viewPager.setCurrentItem(1, true);
			} else {
				viewPager.setCurrentItem(0, true);
			}
			break;
		case R.id.default_menu_folder_view:
			showFolderViewDialog();
			break;
		case R.id.default_menu_sort:
			showSortDialog();
			break;
		case R.id.default_menu_settings: {
			Runnable action = new OpenPreferencesRunnable(this);
			// With running lock on, settings open at once. Otherwise the lock screen is shown
			// first with work type 1 and a random number from 0 to 999, and onActivityResult runs
			// the stored action only if that number comes back.
			if (runningLock) {
				handler.post(action);
			} else {
				pendingWork = new PendingWork();
				pendingWork.workNumber = new Random().nextInt(1000);
				pendingWork.action = action;
				Intent intent = new Intent(this, LockScreen.class);
				intent.putExtra("EXTRA_UNLOCK_WORK_TYPE", 1);
				intent.putExtra("EXTRA_UNLOCK_WORK_NUMBER", pendingWork.workNumber);
				startActivityForResult(intent, 3);
				overridePendingTransition(0, 0);
			}
		}
		break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		// The media type is read from the pager before the switch, so every button acts on the
		// page currently shown.
		int mediaType = getMediaType();
		switch(v.getId()) {
		case R.id.protector_ad_btn:
			// A failure to open the store page shows a toast, but the click is still recorded
			// below.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + "com.sp.protector.free"));
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, R.string.toast_msg_app_no_found, Toast.LENGTH_LONG).show();
			}
			// Storing the click time restarts the 10-day wait checked in onCreate; the button is
			// then hidden on both pages.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
			.putLong(getString(R.string.pref_key_protector_ad_click_date), System.currentTimeMillis()).commit();
			showProtectorAd = false;
			imagePage.findViewById(R.id.protector_ad_btn).setVisibility(View.GONE);
			videoPage.findViewById(R.id.protector_ad_btn).setVisibility(View.GONE);
			break;
		case R.id.cloud_btn: {
			startActivity(new Intent(this, CloudBackupActivity.class));
			break;
		}
		case R.id.slide_show_btn: {
			// Only the image page binds this button, so the slideshow choice always applies to
			// images.
			new AlertDialog.Builder(this).setTitle(R.string.dialog_title_slideshow)
			.setItems(R.array.array_slideshow_type, new GalleryOrderDialogListener(this))
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();
			break;
		}
		case R.id.title_menu_btn:
			showTitleMenu();
			break;
		case R.id.media_work_btn: {
			// Does nothing while no folder is open. Selected items of a public folder go to the
			// private folder chooser, which refreshes the page on confirm; items of a private
			// folder are unlocked instead.
			CacheEntry info = getFolderInfo(mediaType);
			if (info == null) {
				return;
			}
			List<BaseEntry> selected = getSelectedItems(mediaType);
			if (!info.isPrivate) {
				showFolderChooser(this, mediaType, selected, handler, thumbnailCacheEnabled,
						createRefreshTask(mediaType), null);
			} else {
				unlockItems(this, handler, mediaType, selected, createUnlockRunnable(mediaType));
			}
			break;
		}
		case R.id.media_menu_btn:
			showMediaMenu(mediaType);
			break;
		case R.id.media_selection_btn:
			showSelectionMenu(mediaType);
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The bundle is used only when onSaveInstanceState reached its last line; otherwise, or on
		// any error, savedState stays null.
		try {
			boolean success = savedInstanceState.getBoolean("BUNDLE_SUCCESS_SAVING_STATE");
			if (success) {
				savedState = savedInstanceState;
				viewPager.setCurrentItem(savedState.getInt("BUNDLE_FOLDER_MEDIA_TYPE"), false);
			}
		} catch (Throwable e) {
			savedState = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Folder ids are written only for pages showing a folder. An exception, such as a grid or
		// opened folder being null, stops before the success flag is written, so the partial
		// bundle is ignored on restore.
		try {
			outState.putInt("BUNDLE_FOLDER_MEDIA_TYPE", getMediaType());
			outState.putBoolean("BUNDLE_IS_FOLDER_MODE_IMAGE", imageFolderMode);
			outState.putBoolean("BUNDLE_IS_FOLDER_MODE_VIDEO", videoFolderMode);
			outState.putInt("BUNDLE_IMAGE_LIST_INDEX", imageGrid.getFirstVisiblePosition());
			outState.putInt("BUNDLE_VIDEO_LIST_INDEX", videoGrid.getFirstVisiblePosition());
			if (!imageFolderMode) {
				outState.putLong("BUNDLE_IMAGE_FOLDER_ID", imageFolder.bucketId);
				outState.putBoolean("BUNDLE_IS_PRIVATE_FOLDER_IMAGE", imageFolder.isPrivate);
				outState.putInt("BUNDLE_IMAGE_FOLDER_LIST_INDEX", imageFolderListIndex);
			}
			if (!videoFolderMode) {
				outState.putLong("BUNDLE_VIDEO_FOLDER_ID", videoFolder.bucketId);
				outState.putBoolean("BUNDLE_IS_PRIVATE_FOLDER_VIDEO", videoFolder.isPrivate);
				outState.putInt("BUNDLE_VIDEO_FOLDER_LIST_INDEX", videoFolderListIndex);
			}
			outState.putBoolean("BUNDLE_SUCCESS_SAVING_STATE", true);
		} catch (Throwable e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both grids are made invisible before the lock screen starts; a successful result with
		// work type 0 makes them visible again.
		if (runningLock) {
			if (resumeLockCheck) {
				if (imageGrid != null) {
					imageGrid.setVisibility(View.INVISIBLE);
				}
				if (videoGrid != null) {
					videoGrid.setVisibility(View.INVISIBLE);
				}

				Intent intent = new Intent(this, LockScreen.class);
				intent.putExtra("EXTRA_UNLOCK_WORK_TYPE", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 3);
				overridePendingTransition(0, 0);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Re-arms the lock check for the next onResume.
		resumeLockCheck = true;
	}

	/**
	 * Returns the pager's page; if the pager is missing because onCreate stopped at the storage
	 * check, the exception is swallowed and 0 is returned.
	 */
	final int getMediaType() {
		int position = 0;
		try {
			position = viewPager.getCurrentItem();
		} catch (Exception e) {

		}
		return position;
	}

	/**
	 * Returns null while the page shows the folder list.
	 */
	CacheEntry getFolderInfo(int mediaType) {
		return mediaType == 0? imageFolder : videoFolder;
	}

	private void createCacheDirs() {
		// Private directories and the marker file are created on every storage path that exists as
		// a directory.
		String[] paths = StorageUtils.getStoragePaths(this);
		for (int i = 0; i < paths.length; i++) {
			File file = new File(paths[i]);
			if (file.isDirectory() && file.exists()) {
				// Create private directory.
				file = new File(paths[i] + "/.smartgalleryfree/media" + "/image/private");
				if (!file.isDirectory())
					file.mkdirs();
				file = new File(paths[i] + "/.smartgalleryfree/media" + "/video/private");
				if (!file.isDirectory())
					file.mkdirs();
				// file now points at the video private directory, so the .nomedia marker is
				// created only there.
				File nomedia = new File(file.getPath(), ".nomedia");
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
				}
				file = new File(paths[i] + "/.smartgalleryfree/media");
				// The parent of .../.smartgalleryfree/media is the .smartgalleryfree directory
				// itself.
				file = file.getParentFile();
				if (file.exists()) { // If the .smartgalleryfree folder exists, create the do_not_remove_this_folder file in it.
					File f = new File(file.getAbsolutePath() + "/" + "do_not_remove_this_folder");
					if (!f.exists()) {
						try {
							f.createNewFile();
						} catch (Exception ex) {

						}
					}
				}
			}
		}
		// Thumbnail and cache directories are created only on the primary external storage, as the
		// constants above are built.
		File dir = new File(IMAGE_THUMBNAIL_DIR);
		File videoDir = new File(VIDEO_THUMBNAIL_DIR);
		dir.mkdirs();
		videoDir.mkdirs();

		dir = new File(CACHE_DIR);
		dir.mkdirs();
		// list() returns null when the directory cannot be read, which leaves the flag false.
		if (dir.list() != null && dir.list().length == 0) {
			cacheDirEmpty = true;
		}
	}

	void bindClickListeners(int mediaType) {
		// The video page has no slideshow button binding; all other buttons on both pages route to
		// onClick.
		if (mediaType == 0) {
			imagePage.findViewById(R.id.media_work_btn).setOnClickListener(this);
			imagePage.findViewById(R.id.media_menu_btn).setOnClickListener(this);
			imagePage.findViewById(R.id.media_selection_btn).setOnClickListener(this);
			imagePage.findViewById(R.id.slide_show_btn).setOnClickListener(this);
			imagePage.findViewById(R.id.title_menu_btn).setOnClickListener(this);
			imagePage.findViewById(R.id.protector_ad_btn).setOnClickListener(this);
			imagePage.findViewById(R.id.cloud_btn).setOnClickListener(this);
		} else {
			videoPage.findViewById(R.id.media_work_btn).setOnClickListener(this);
			videoPage.findViewById(R.id.media_menu_btn).setOnClickListener(this);
			videoPage.findViewById(R.id.media_selection_btn).setOnClickListener(this);
			videoPage.findViewById(R.id.title_menu_btn).setOnClickListener(this);
			videoPage.findViewById(R.id.protector_ad_btn).setOnClickListener(this);
			videoPage.findViewById(R.id.cloud_btn).setOnClickListener(this);
		}
	}

	void updateTitleIcon(int mediaType) {
		// The title menu button is hidden whenever hasNavigationBar reports true, which happens
		// only on API 10 and below.
		if (mediaType == 0) {
			imagePage.findViewById(R.id.title_menu_btn).setVisibility(
					hasNavigationBar(this)? View.GONE : View.VISIBLE);
			((ImageView) imagePage.findViewById(R.id.title_icon))
			.setImageResource(R.drawable.ic_title_pic);
		} else {
			videoPage.findViewById(R.id.title_menu_btn).setVisibility(
					hasNavigationBar(this)? View.GONE : View.VISIBLE);
			((ImageView) videoPage.findViewById(R.id.title_icon))
			.setImageResource(R.drawable.ic_title_video);
		}
	}

	public static boolean hasNavigationBar(Context context) {
		// Decides by API level alone: true up to API 10 and false from API 11 to 13.
		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return true;
		} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return false;
		} else {
			// From API 14 on the size is still measured, but the answer is always false.
			Point size = getNavigationBarSize(context);
			if (size == null) {
				return false;
			} else {
				return false;
			}
		}
	}

	public static Point getNavigationBarSize(Context context) {
		// The bar size is the gap between real and usable display size, checked on width first.
		// Real 1080x1920 and usable 1080x1794 give (1080, 126). Returns null when no side is
		// smaller, which includes older APIs where getRealDisplaySize leaves (0, 0).
		Point appUsableSize = getDisplaySize(context);
		Point realScreenSize = getRealDisplaySize(context);
		if (appUsableSize.x < realScreenSize.x) {
			return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
		}
		if (appUsableSize.y < realScreenSize.y) {
			return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
		}
		return null;
	}

	public static Point getDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 

		Point size = new Point();
		display.getSize(size);
		return size;
	}

	public static Point getRealDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		
		// API 17 and up use getRealSize; API 14 to 16 call getRawWidth and getRawHeight by
		// reflection. A reflection failure, or any older API, leaves the point at (0, 0).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(size);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
	            size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
	            size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
	        } catch (IllegalAccessException e) {} 
			catch (InvocationTargetException e) {} 
			catch (NoSuchMethodException e) {}
	    }
		return size;
	}

	void loadFolders(int mediaType, int folderViewType) {
		// Resets the page to folder mode. It drops the current list and opened folder, detaches
		// the thumbnail scroll listener and halts any running fling, releases that page's
		// ThumbnailLoader, and only then loads new folders.
		this.folderViewType = folderViewType;
		if (mediaType == 0) {
			if (imageFolders != null) {
				imageFolders.clear();
			}
			imageFolders = null;
			imageFolder = null;
			imageFolderMode = true;
			imageGrid.setOnScrollListener(null);
			stopFling(imageGrid);
		} else {
			if (videoFolders != null) {
				videoFolders.clear();
			}
			videoFolders = null;
			videoFolder = null;
			videoFolderMode = true;
			videoGrid.setOnScrollListener(null);
			stopFling(videoGrid);
		}
		ThumbnailLoader.releaseInstance(mediaType);
		if (mediaType == 0) {
			// Type 0 lists public folders followed by private ones; the sort below then orders the
			// combined list.
			if (folderViewType == 0) {
				imageFolders = loadImageFolders();
				imageFolders.addAll(loadPrivateImageFolders(this));
			} else if (folderViewType == 1){ // public
				imageFolders = loadImageFolders();
			} else if (folderViewType == 2){ // private
				imageFolders = loadPrivateImageFolders(this);
			}
		} else if (mediaType == 1) {
			if (folderViewType == 0) {
				videoFolders = loadVideoFolders();
				videoFolders.addAll(loadPrivateVideoFolders(this));
			} else if (folderViewType == 1){ // public
				videoFolders = loadVideoFolders();
			} else if (folderViewType == 2){ // private
				videoFolders = loadPrivateVideoFolders(this);
			}
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		List<BaseEntry> folders = null;
		int sort = 0;
		if (mediaType == 0) {
			// Folder sort defaults to 2, by name.
			sort = prefs.getInt(getString(R.string.pref_key_folder_sort_type_image), 2);
			folders = imageFolders;
		} else {
			sort = prefs.getInt(getString(R.string.pref_key_folder_sort_type_video), 2);
			folders = videoFolders;
		}
		sortFolders(folders, true, sort);

		if (mediaType == 0) {
			folders = imageFolders;
			// A new FolderCheckAdapter is built on every call; setSelection then restores the
			// position saved when a folder was opened.
			imageFolderAdapter = new FolderCheckAdapter(this,
					useThumbnails? R.layout.folder_gridview_thumbnail_item : R.layout.folder_gridview_item, folders, useThumbnails);
			GridView gridView = imageGrid;
			if (gridView != null) {
				gridView.setSelection(imageFolderListIndex);
			}
		} else {
			folders = videoFolders;
			videoFolderAdapter = new FolderCheckAdapter(this,
					useThumbnails? R.layout.folder_gridview_thumbnail_item : R.layout.folder_gridview_item, folders, useThumbnails);
			GridView gridView = videoGrid;
			if (gridView != null) {
				gridView.setSelection(videoFolderListIndex);
			}
		}

		GridView gridView = mediaType == 0? imageGrid : videoGrid;

		if (gridView != null) {
			// Folder thumbnails load on BitmapCache's background thread, which gets the adapter to
			// refresh.
			if (useThumbnails) {
				bitmapCache.loadThumbnails(folders, mediaType,
						handler, mediaType == 0? imageFolderAdapter : videoFolderAdapter);
			}

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				gridView.setNumColumns(3);
			} else {
				gridView.setNumColumns(5);
			}
			gridView.setAdapter(mediaType == 0? imageFolderAdapter : videoFolderAdapter);
			gridView.setOnItemClickListener(new GalleryItemClickListener(this, folders, mediaType));
			gridView.setOnItemLongClickListener(new GalleryItemLongClickListener(this, folders, mediaType));

			hideMenuLayout(mediaType);

			// Resets the title to the page name at 18 dip (showBrowseMode uses 15 dip for folder
			// titles) and hides the slideshow button, empty text and slide notice.
			View view = mediaType == 0? imagePage : videoPage;
			TextView title = ((TextView) view.findViewById(R.id.gallery_title_text));
			ImageButton slideBtn = ((ImageButton) view.findViewById(R.id.slide_show_btn));
			TextView msg = ((TextView) view.findViewById(R.id.empty_folder_text));
			title.setText(mediaType == 0?
					R.string.gallery_title_image: R.string.gallery_title_video);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			slideBtn.setVisibility(View.GONE);
			msg.setVisibility(View.GONE);
			hideSlideNotice(view, false);

			((ImageButton) view.findViewById(R.id.protector_ad_btn))
			.setVisibility(showProtectorAd? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Sort types: 0 ascending, 1 descending, 2 by name, 3 by name, descending. Any other value leaves
	 * the list as it is. An IllegalArgumentException from the sort is ignored and the list keeps
	 * whatever order it has.
	 */
	void sortFolders(List<BaseEntry> folders, boolean isFolderList, int sortType) {
		Comparator c = null;
		switch(sortType) {
		case 0: c = new GalleryAscendingComparator(this, isFolderList);
		break;
		case 1: c = new GalleryDescendingComparator(this, isFolderList);
		break;
		case 2: c = new GalleryNameComparator(this, isFolderList);
		break;
		case 3: c = new GalleryNameDescendingComparator(this, isFolderList);
		break;
		}
		if (c != null) {
			try {
				Collections.sort(folders, c);
			} catch (IllegalArgumentException e) {

			}
		}
	}

	/**
	 * Scans every image row in MediaStore until one with the bucket id appears and returns null if
	 * none does. fileCount comes from a separate count query.
	 */
	private CacheEntry findImageFolder(long bucketId) {
		CacheEntry entry = null;
		String[] projection = {ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME};
		Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
				if (bucketId == id) {
					entry = new CacheEntry();
					entry.name = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
					entry.bucketId = id;
					entry.fileCount = countImages(entry.bucketId);
					entry.iconRes = R.drawable.ic_folder;
					entry.isPrivate = false;
					break;
				}
			}
			cursor.close();
		}
		return entry;
	}

	/**
	 * Video counterpart of findImageFolder, reading video rows and counting with countVideos.
	 */
	private CacheEntry findVideoFolder(long bucketId) {
		CacheEntry entry = null;
		String[] projection = {VideoColumns.BUCKET_ID, VideoColumns.BUCKET_DISPLAY_NAME};
		Cursor cursor = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex(VideoColumns.BUCKET_ID));
				if (bucketId == id) {
					entry = new CacheEntry();
					entry.name = cursor.getString(cursor.getColumnIndex(VideoColumns.BUCKET_DISPLAY_NAME));
					entry.bucketId = id;
					entry.fileCount = countVideos(entry.bucketId);
					entry.iconRes = R.drawable.ic_folder;
					entry.isPrivate = false;
					break;
				}
			}
			cursor.close();
		}
		return entry;
	}

	/**
	 * Looks the bucket up in the private_image table and returns null when no row carries that id;
	 * fileCount is counted with the same database handle.
	 */
	private CacheEntry findPrivateImageFolder(long bucketId) {
		CacheEntry entry = null;
		GalleryDatabase db = new GalleryDatabase(this);
		String[] projection = {"bucket_id", "bucket_name"};
		Cursor cursor = db.query("private_image", projection, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("bucket_id"));
				if (bucketId == id) {
					entry = new CacheEntry();
					entry.bucketId = id;
					entry.name = cursor.getString(cursor.getColumnIndex("bucket_name"));
					entry.fileCount = countPrivateImages(entry.bucketId, db);
					entry.isPrivate = true;
					entry.iconRes = R.drawable.ic_folder_private;
					break;
				}
			}
			cursor.close();
			db.close();
		}
		return entry;
	}

	/**
	 * Private video counterpart of findPrivateImageFolder, reading the private_video table.
	 */
	private CacheEntry findPrivateVideoFolder(long bucketId) {
		CacheEntry entry = null;
		GalleryDatabase db = new GalleryDatabase(this);
		String[] projection = {"bucket_id", "bucket_name"};
		Cursor cursor = db.query("private_video", projection, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("bucket_id"));
				if (bucketId == id) {
					entry = new CacheEntry();
					entry.bucketId = id;
					entry.name = cursor.getString(cursor.getColumnIndex("bucket_name"));
					entry.fileCount = countPrivateVideos(entry.bucketId, db);
					entry.isPrivate = true;
					entry.iconRes = R.drawable.ic_folder_private;
					break;
				}
			}
			cursor.close();
			db.close();
		}
		return entry;
	}

	/**
	 * One entry per bucket, in the order buckets first appear in MediaStore, with order
	 * recording that order (0, 1, 2 ...). containsBucket is a linear scan, so the cost grows with
	 * rows times folders. If the query throws, a toast is shown and an empty list is returned.
	 * Rows without a readable bucket id are skipped.
	 */
	private List<BaseEntry> loadImageFolders() {
		List<BaseEntry> folders = new ArrayList<BaseEntry>();
		String[] projection = {ImageColumns.BUCKET_ID,
				ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA};
		Cursor bucketCursor;
		int pos;
		try {
			bucketCursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, null);
			if (bucketCursor == null) {
				return folders;
			}
			pos = 0;
		} catch (Exception e) {
			Toast.makeText(this,  R.string.toast_msg_unknown_error2, Toast.LENGTH_LONG).show();
			return folders;
		}
		while (bucketCursor.moveToNext()) {
			long id = 0;
			try {
				id = bucketCursor.getLong(bucketCursor.getColumnIndex(ImageColumns.BUCKET_ID));
			} catch (IllegalStateException e) {
				continue;
			}
			// Only the first row of each bucket creates an entry, so that row's path decides
			// isExtMemory, the folder icon and absolutePath.
			if (!containsBucket(folders, id)) {
				String path = bucketCursor.getString(bucketCursor.getColumnIndex(ImageColumns.DATA));
				CacheEntry entry = new CacheEntry();
				entry.name = bucketCursor.getString(bucketCursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
				entry.bucketId = id;
				entry.fileCount = countImages(entry.bucketId);
				entry.isExtMemory = StorageUtils.isSdCardPath(this, path);
				entry.iconRes = entry.isExtMemory? R.drawable.ic_folder_sd : R.drawable.ic_folder;
				entry.isPrivate = false;
				entry.order = pos++;
				if (path != null) {
					// absolutePath holds the parent directory of the first file seen in the bucket.
					entry.absolutePath = new File(path).getParent();
				}
				folders.add(entry);
			}
		}
		bucketCursor.close();
		return folders;
	}

	/**
	 * Linear search by bucket id; every entry must be a CacheEntry or the cast throws.
	 */
	private static boolean containsBucket(List<BaseEntry> folders, long bucketId) {
		boolean res = false;
		for (int i = 0; i < folders.size(); i++) {
			CacheEntry entry = (CacheEntry) folders.get(i);
			if (entry.bucketId == bucketId) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Counts the bucket's rows with a selection query; a null cursor counts as 0.
	 */
	private int countImages(long bucketId) {
		String[] projection = { ImageColumns.BUCKET_ID };
		Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				projection, ImageColumns.BUCKET_ID + "=" + bucketId, null, null);
		int count;
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public static List<BaseEntry> loadImagesInFolder(Context context, long bucketId) {
		List<BaseEntry> result = new ArrayList<BaseEntry>();
		String[] projection =
			{ImageColumns._ID, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA,
				ImageColumns.TITLE, ImageColumns.DATE_TAKEN, ImageColumns.MIME_TYPE};

		// The selection closes the provider's surrounding parenthesis and appends a GROUP BY on
		// the file path, so the clause reads (bucket_id=N) GROUP BY (_data) and each file path
		// comes back once.
		Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection,
				ImageColumns.BUCKET_ID + "=" + bucketId + ") GROUP BY (" + ImageColumns.DATA, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MediaItem mi = new MediaItem();
				mi.id = cursor.getLong(cursor.getColumnIndex(ImageColumns._ID));
				mi.bucketId = cursor.getLong(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
				mi.path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
				mi.bucketName = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
				mi.title = cursor.getString(cursor.getColumnIndex(ImageColumns.TITLE));
				mi.dateTaken = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_TAKEN));
				// size receives the date-taken value, the same number as dateTaken.
				mi.size = mi.dateTaken;
				mi.mimeType = cursor.getString(cursor.getColumnIndex(ImageColumns.MIME_TYPE));
				result.add(mi);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * private_image has one row per item, so folders are formed by keeping the first row of each
	 * bucket id; order numbers restart at 0 for this list.
	 */
	private static List<BaseEntry> loadPrivateImageFolders(Context context) {
		List<BaseEntry> privateImages = new ArrayList<BaseEntry>();
		GalleryDatabase db = new GalleryDatabase(context);

		String[] projection = {"bucket_id", "bucket_name"};
		Cursor cursor = db.query("private_image", projection, null, null, null, null, null);
		if (cursor != null) {
			int pos = 0;
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("bucket_id"));
				if (!containsBucket(privateImages, id)) {
					CacheEntry entry = new CacheEntry();
					entry.bucketId = id;
					entry.name = cursor.getString(cursor.getColumnIndex("bucket_name"));
					entry.fileCount = countPrivateImages(entry.bucketId, db);
					entry.isPrivate = true;
					entry.iconRes = R.drawable.ic_folder_private;
					entry.order = pos++;
					privateImages.add(entry);
				}
			}
			cursor.close();
			db.close();
		}
		return privateImages;
	}

	/**
	 * Counts private rows of one bucket through the caller's open database; a null cursor counts
	 * as 0.
	 */
	private static int countPrivateImages(long bucketId, GalleryDatabase db) {
		String[] projection = { "bucket_id" };
		Cursor cursor = db.query("private_image",
				projection, "bucket_id" + "=" + bucketId, null, null, null, null);
		int count;
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	void openFolder(int mediaType, long bucketId, boolean isPrivate) {
		// Looks the folder up again by id, in MediaStore or the private table, and stores it as
		// the page's opened folder. A lookup that finds nothing stores null, and
		// loadFolderContents then returns without changing the page.
		if (mediaType == 0) {
			imageFolder = !isPrivate? findImageFolder(bucketId) : findPrivateImageFolder(bucketId);
		} else {
			videoFolder = !isPrivate? findVideoFolder(bucketId) : findPrivateVideoFolder(bucketId);
		}
		loadFolderContents(mediaType, bucketId);
	}

	/**
	 * Shows guide type 0 (main) or 1 (media) until its "don't show again" box clears prefKey.
	 */
	private void showHowToUse(int type, int prefKey) {
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(prefKey), true)) {
			startActivity(new Intent(this, HowToUseActivity.class).putExtra("EXTRA_HOW_TO_USE_TYPE", type));
		}
	}

	void loadFolderContents(int mediaType, long folderId) {
		List<BaseEntry> medias = null;
		boolean isPrivate = false;
		// Opened from the folder list, not reloaded: the media guide (type 1) shows.
		boolean opening = mediaType == 0? imageFolderMode : videoFolderMode;
		if (mediaType == 0) {
			if (imageFolder == null) {
				// Nothing changes when openFolder found no folder.
				return;
			}
			isPrivate = imageFolder.isPrivate;
			if (imageFolders != null) {
				imageFolders.clear();
			}
			imageFolderMode = false;
			// Private folders load from the private_image table, public ones from MediaStore.
			imageFolders = imageFolder.isPrivate? loadPrivateImages(this, folderId) : loadImagesInFolder(this, folderId);
			// The folder list position is taken before the adapter is replaced, so returning to
			// the list can restore it. A reload of the open folder keeps it.
			if (opening) {
				imageFolderListIndex = imageGrid.getFirstVisiblePosition();
			}
			// fileCount is updated to the number of items actually loaded, which is the count shown in
			// the title.
			imageFolder.fileCount = imageFolders.size();
			medias = imageFolders;
		} else {
			if (videoFolder == null) {
				return;
			}
			isPrivate = videoFolder.isPrivate;
			if (videoFolders != null) {
				videoFolders.clear();
			}
			videoFolderMode = false;
			videoFolders = videoFolder.isPrivate? loadPrivateVideos(this, folderId) : loadVideosInFolder(this, folderId);
			if (opening) {
				videoFolderListIndex = videoGrid.getFirstVisiblePosition();
			}
			videoFolder.fileCount = videoFolders.size();
			medias = videoFolders;
		}
		if (opening) {
			showHowToUse(1, R.string.pref_key_how_to_use_media);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The sort type is stored per folder id, for example under pref_key_folder_sort_image_42;
		// -1 means nothing has been stored yet.
		int sort = 0;
		if (mediaType == 0) {
			sort = prefs.getInt("pref_key_folder_sort_image_" + folderId,
					-1);
		} else {
			sort = prefs.getInt("pref_key_folder_sort_video_" + folderId,
					-1);
		}
		if (sort == -1) {
			// Camera folders default to the other order.
			if (!isPrivate && medias.size() > 0 && isDcimPath(((MediaItem) medias.get(0)).path)) {
				sort = 1;
			} else {
				sort = 0;
			}
		}
		// sortType keeps the folder's current sort type, and showSortDialog preselects it.
		if (mediaType == 0) {
			imageFolder.sortType = sort;
		} else {
			videoFolder.sortType = sort;
		}
		sortFolders(medias, false, sort);

		if (mediaType == 0) {
			imageFolderAdapter = new PhotoAdapter(this, R.layout.image_gridview_item, imageFolders);
			updateColumnCount(0);
		} else {
			videoFolderAdapter = new VideoAdapter(this, R.layout.video_gridview_item, videoFolders);
			updateColumnCount(1);
		}
		// The page's loader is released and a fresh one is set up with the new adapter and list
		// before the grid gets its scroll listener.
		ThumbnailLoader.releaseInstance(mediaType);
		ThumbnailLoader.getInstance(mediaType).setup(this, handler,
				mediaType == 0? imageFolderAdapter : videoFolderAdapter,
						medias, mediaType, isPrivate, thumbnailCacheEnabled);

		if (mediaType == 0) {
			imageGrid.setAdapter(imageFolderAdapter);
			imageGrid.setOnScrollListener(ThumbnailLoader.getInstance(mediaType).getScrollListener());
		} else {
			videoGrid.setAdapter(videoFolderAdapter);
			videoGrid.setOnScrollListener(ThumbnailLoader.getInstance(mediaType).getScrollListener());
		}
		hideMenuLayout(mediaType);
		showBrowseMode(mediaType);


		// The empty-folder text is only shown here; loadFolders hides it again.
		if (mediaType == 0) {
			if (imageFolders.size() == 0) {
				imagePage.findViewById(R.id.empty_folder_text).setVisibility(View.VISIBLE);
			}
		} else {
			if (videoFolders.size() == 0) {
				videoPage.findViewById(R.id.empty_folder_text).setVisibility(View.VISIBLE);
			}
		}

		if (mediaType == 0) {
			imagePage.findViewById(R.id.slide_show_btn).setVisibility(View.VISIBLE);	
		}

		// Slide notices are offered only inside private folders.
		if (isPrivate) {
			maybeShowSlideNotice(mediaType);
		}

		if (mediaType == 0) {
			imagePage.findViewById(R.id.protector_ad_btn).setVisibility(View.GONE);
		} else {
			videoPage.findViewById(R.id.protector_ad_btn).setVisibility(View.GONE);
		}
	}

	boolean isDcimPath(String mediaPath) {
		// Null is never a DCIM path; otherwise this is a plain prefix test against DCIM on the
		// primary external storage.
		if (mediaPath == null) {
			return false;
		}
		String dcimPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
		return mediaPath.startsWith(dcimPath);
	}

	private void loadPreferences(SharedPreferences prefs) {
		showBackupNotice = prefs.getBoolean(getString(R.string.pref_key_slide_notice_show_backup), true);
		showCleanAppNotice = prefs.getBoolean(getString(R.string.pref_key_slide_notice_show_clean_app), true);
		cleanAppInstalled = hasCleanAppInstalled(this);
	}

	private void maybeShowSlideNotice(int mediaType) {
		// 7 days is 604,800,000 ms. The clean-app notice wins when it is enabled and one of the
		// listed packages is installed; otherwise the backup notice shows if enabled.
		boolean show = System.currentTimeMillis() - installTime > 7 * 24 * 3600 * 1000;
		if (show) {
			if (showCleanAppNotice && cleanAppInstalled) {
				showSlideNotice(mediaType, true);
			} else if (showBackupNotice) {
				showSlideNotice(mediaType, false);
			}
		}
	}

	private void showSlideNotice(int mediaType, boolean showCleanApp) {
		View view = mediaType == 0? imagePage : videoPage;
		TextView text = (TextView) view.findViewById(R.id.slide_notice_text);
		// Ellipsizing is turned off so the full notice text is shown; the slide-down is posted for
		// 1 second later.
		text.setEllipsize(null);
		text.setText(showCleanApp? R.string.slide_notice_title_clean_app : R.string.slide_notice_title_backup);
		text.setOnClickListener(new LockNoticeClickListener(this, text, showCleanApp));
		handler.postDelayed(new SlideDownRunnable(this, text, view), 1000);
	}

	void hideSlideNotice(View view, boolean animate) {
		TextView text = (TextView) view.findViewById(R.id.slide_notice_text);
		// Does nothing unless the notice is visible; INVISIBLE, not GONE, keeps its space in the
		// layout.
		if (text.getVisibility() == View.VISIBLE) {
			if (animate) {
				text.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
			}
			text.setVisibility(View.INVISIBLE);
		}
	}

	public static String[] getCleanAppPackages() {
		// Fixed list of seven package names, checked in this order by hasCleanAppInstalled and
		// getCleanAppIcon.
		return new String[] {
			"com.cleanmaster.mguard",
			"com.dianxinos.optimizer.duplay",
			"com.avg.cleaner",
			"com.piriform.ccleaner",
			"com.liquidum.thecleaner",
			"com.lionmobi.powerclean",
			"com.naver.android.ncleaner"
		};
	}

	public static boolean hasCleanAppInstalled(Context context) {
		boolean installed = false;
		String[] packages = getCleanAppPackages();
		for (int i = 0; i < packages.length; i++) {
			if (AppUtils.isPackageInstalled(context, packages[i])) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	/**
	 * Returns the icon of the first installed package in list order, or null when none is
	 * installed or its icon lookup fails.
	 */
	final Drawable getCleanAppIcon() {
		String[] packages = getCleanAppPackages();
		for (int i = 0; i < packages.length; i++) {
			if (AppUtils.isPackageInstalled(this, packages[i])) {
				try {
					return getPackageManager().getApplicationIcon(packages[i]);
				} catch (PackageManager.NameNotFoundException e) {

				}
			}
		}
		return null;
	}

	public static List<BaseEntry> loadPrivateImages(Context context, long bucketId) {
		List<BaseEntry> privateImages = new ArrayList<BaseEntry>();
		GalleryDatabase db = new GalleryDatabase(context);

		String[] projection = {"_id", "new_filename", 
				"original_path", "bucket_id",
				"title", "date_taken", "mime_type"};
		Cursor cursor = db.query("private_image", projection,
				"bucket_id" + "=" + bucketId, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MediaItem mi = new MediaItem();
				mi.id = cursor.getLong(cursor.getColumnIndex("_id"));
				mi.bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
				mi.path = cursor.getString(cursor.getColumnIndex("original_path"));
				mi.newFilename = cursor.getString(cursor.getColumnIndex("new_filename"));
				// privatePath is rebuilt from the storage root of the original path plus the
				// private image directory and new_filename, so the hidden file is looked for on
				// the storage the item came from.
				mi.privatePath = StorageUtils.getStorageRoot(context, mi.path) + 
						"/.smartgalleryfree/media"+ "/image/private" + "/" + mi.newFilename;
				mi.title = cursor.getString(cursor.getColumnIndex("title"));
				mi.dateTaken = cursor.getLong(cursor.getColumnIndex("date_taken"));
				mi.size = mi.dateTaken;
				mi.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
				privateImages.add(mi);
			}
			cursor.close();
			db.close();
		}
		return privateImages;
	}

	/**
	 * Same first-row-per-bucket scan as loadImageFolders, over video rows.
	 */
	private List<BaseEntry> loadVideoFolders() {
		List<BaseEntry> folders = new ArrayList<BaseEntry>();
		String[] projection = {VideoColumns.BUCKET_ID,
				VideoColumns.BUCKET_DISPLAY_NAME, VideoColumns.DATA};
		Cursor bucketCursor = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		if (bucketCursor != null) {
			int pos = 0;
			while (bucketCursor.moveToNext()) {
				long id = bucketCursor.getLong(bucketCursor.getColumnIndex(VideoColumns.BUCKET_ID));
				if (!containsBucket(folders, id)) {
					CacheEntry entry = new CacheEntry();
					entry.name = bucketCursor.getString(bucketCursor.getColumnIndex(VideoColumns.BUCKET_DISPLAY_NAME));
					entry.bucketId = id;
					entry.fileCount = countVideos(entry.bucketId);
					String path = bucketCursor.getString(bucketCursor.getColumnIndex(VideoColumns.DATA));
					entry.isExtMemory = StorageUtils.isSdCardPath(this, path);
					entry.iconRes = entry.isExtMemory? R.drawable.ic_folder_sd : R.drawable.ic_folder;
					entry.isPrivate = false;
					entry.order = pos++;
					folders.add(entry);
				}
			}
			bucketCursor.close();
		}
		return folders;
	}

	private int countVideos(long bucketId) {
		String[] projection = { VideoColumns.BUCKET_ID };
		Cursor cursor = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
				projection, VideoColumns.BUCKET_ID + "=" + bucketId, null, null);
		int count;
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Private video counterpart of loadPrivateImageFolders, keeping the first private_video row of
	 * each bucket id.
	 */
	private static List<BaseEntry> loadPrivateVideoFolders(Context context) {
		List<BaseEntry> privateVideos = new ArrayList<BaseEntry>();
		GalleryDatabase db = new GalleryDatabase(context);

		String[] projection = {"bucket_id", "bucket_name"};
		Cursor cursor = db.query("private_video", projection, null, null, null, null, null);
		if (cursor != null) {
			int pos = 0;
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("bucket_id"));
				if (!containsBucket(privateVideos, id)) {
					CacheEntry entry = new CacheEntry();
					entry.bucketId = id;
					entry.name = cursor.getString(cursor.getColumnIndex("bucket_name"));
					entry.fileCount = countPrivateVideos(entry.bucketId, db);
					entry.isPrivate = true;
					entry.iconRes = R.drawable.ic_folder_private;
					entry.order = pos++;
					privateVideos.add(entry);
				}
			}
			cursor.close();
			db.close();
		}
		return privateVideos;
	}

	private static int countPrivateVideos(long bucketId, GalleryDatabase db) {
		String[] projection = { "bucket_id" };
		Cursor cursor = db.query("private_video",
				projection, "bucket_id" + "=" + bucketId, null, null, null, null);
		int count;
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public static List<BaseEntry> loadPrivateVideos(Context context, long bucketId) {
		List<BaseEntry> privateVideos = new ArrayList<BaseEntry>();
		GalleryDatabase db = new GalleryDatabase(context);

		String[] projection = {"_id", "new_filename", "original_path",
				"bucket_id",
				"title", "date_taken",
				"mime_type", "duration"};
		Cursor cursor = db.query("private_video", projection, "bucket_id" + "=" + bucketId,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MediaItem media = new MediaItem();
				media.id = cursor.getLong(cursor.getColumnIndex("_id"));
				media.bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
				media.path = cursor.getString(cursor.getColumnIndex("original_path"));
				media.newFilename = cursor.getString(cursor.getColumnIndex("new_filename"));
				// The private path is built the same way as for images, under the private video
				// directory.
				media.privatePath = StorageUtils.getStorageRoot(context, media.path) +
						"/.smartgalleryfree/media"+ "/video/private" + "/" + media.newFilename;
				media.title = cursor.getString(cursor.getColumnIndex("title"));
				media.dateTaken = cursor.getLong(cursor.getColumnIndex("date_taken"));
				media.size = media.dateTaken;
				media.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
				media.duration = cursor.getLong(cursor.getColumnIndex("duration"));
				privateVideos.add(media);
			}
			cursor.close();
			db.close();
		}
		return privateVideos;
	}

	public static List<BaseEntry> loadVideosInFolder(Context context, long bucketId) {
		List<BaseEntry> videos = new ArrayList<BaseEntry>();
		String[] projection = {VideoColumns._ID, VideoColumns.BUCKET_ID,
				VideoColumns.BUCKET_DISPLAY_NAME, VideoColumns.DATA,
				VideoColumns.DISPLAY_NAME, VideoColumns.TITLE, VideoColumns.DATE_TAKEN, VideoColumns.MIME_TYPE,
				VideoColumns.DURATION};
		// Uses the same GROUP BY selection as loadImagesInFolder, so each video path comes back
		// once.
		Cursor cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, projection,
				VideoColumns.BUCKET_ID + "=" + bucketId + ") GROUP BY (" + VideoColumns.DATA, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MediaItem mi = new MediaItem();
				mi.id = cursor.getLong(cursor.getColumnIndex(VideoColumns._ID));
				mi.bucketId = cursor.getLong(cursor.getColumnIndex(VideoColumns.BUCKET_ID));
				mi.path = cursor.getString(cursor.getColumnIndex(VideoColumns.DATA));
				mi.bucketName = cursor.getString(cursor.getColumnIndex(VideoColumns.BUCKET_DISPLAY_NAME));
				mi.title = cursor.getString(cursor.getColumnIndex(VideoColumns.TITLE));
				mi.dateTaken = cursor.getLong(cursor.getColumnIndex(VideoColumns.DATE_TAKEN));
				mi.size = mi.dateTaken;
				mi.mimeType = cursor.getString(cursor.getColumnIndex(VideoColumns.MIME_TYPE));
				mi.duration = cursor.getLong(cursor.getColumnIndex(VideoColumns.DURATION));
				videos.add(mi);
			}
			cursor.close();
		}
		return videos;
	}

	private void hideMenuLayout(int mediaType) {
		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		LinearLayout pageMenuLayout = null;
		if (mediaType == 0) {
			pageMenuLayout = (LinearLayout) imagePage.findViewById(R.id.menu_layout);
		} else {
			pageMenuLayout = (LinearLayout) videoPage.findViewById(R.id.menu_layout);
		}
		// Hides the selection menu bar of the given page.
		pageMenuLayout.setVisibility(View.GONE);
	}

	public static boolean isLargeScreen(Activity activity) {
		if (!largeScreenChecked) {
			Point size = new Point();
			Display display = activity.getWindowManager().getDefaultDisplay();
			int width, height;
			// Uses the longer display side: 1280x720 gives 1280, which counts as large, while
			// 800x480 does not. API 13 and up read getSize; older versions use the deprecated
			// width and height.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				display.getSize(size);
				width = size.x;
				height = size.y;
			} else {
				width = display.getWidth();
				height = display.getHeight();
			}
			largeScreen = Math.max(width, height) >= 1200? true : false;
			largeScreenChecked = true;
		}
		return largeScreen;
	}

	public static Bitmap loadThumbnail(Activity activity, int mediaType, MediaItem mi, boolean useSavedThumb) {
		return loadThumbnail(activity, mediaType, mi, useSavedThumb, isLargeScreen(activity));
	}

	public static Bitmap loadThumbnail(Activity activity, int mediaType, MediaItem mi, boolean useSavedThumb, boolean largeScreen) {
		Bitmap bitmap = null;
		try {
			// With useSavedThumb, a cached file under CACHE_DIR wins and thumbnailExists records
			// whether it was there; otherwise the thumbnail comes from MediaStore. Any Throwable,
			// OutOfMemoryError included, yields null.
			if (useSavedThumb) {
				File thumbFile = new File(getItemThumbnailPath(mi));
				if (thumbFile.exists()) {
					mi.thumbnailExists = true;
					bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
				} else {
					mi.thumbnailExists = false;
					bitmap = createThumbnail(activity, mediaType, mi.id, mi.path, largeScreen);
				}
			} else {
				bitmap = createThumbnail(activity, mediaType, mi.id, mi.path, largeScreen);
			}
		} catch (Throwable e) {
		}
		return bitmap;
	}

	static String getThumbnailPath(String path, long id) {
		// Joins the path's hashCode and the id as text, so a hash of -123 and id 45 give
		// CACHE_DIR/-12345. The name changes whenever the path does, which is why
		// moveItemsToFolder renames the cached file.
		return CACHE_DIR + "/" + path.hashCode() + id;
	}

	static String getItemThumbnailPath(MediaItem item) {
		return getThumbnailPath(item.path, item.id);
	}

	public static Bitmap createThumbnail(Activity activity, int type, long origId, String path, boolean largeScreen) {
		BitmapFactory.Options options = null;
		int kind;
		// Large screens ask for MINI_KIND decoded with inSampleSize 2, halving each side; others
		// get MICRO_KIND with default options.
		if (largeScreen) {
			kind = MediaStore.Images.Thumbnails.MINI_KIND;
			options =  new BitmapFactory.Options();
			options.inSampleSize = 2;
		} else {
			kind = MediaStore.Images.Thumbnails.MICRO_KIND;
		}
		int rotation = 0;
		Bitmap thumbnail;
		if (type == 0) {
			rotation = ImageViewer.getExifRotation(path);
		}
		if (type == 0) {
			thumbnail = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), origId,
					kind, options);
		} else {
			thumbnail = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), origId,
					kind, options);
		}
		Bitmap bitmap;
		// Only images carry an EXIF angle. The rotated copy replaces the thumbnail, which is then
		// recycled; if rotation fails, the unrotated thumbnail is returned.
		if (rotation != 0) {
			float degrees = rotation;
			try {
				bitmap = ImageViewer.rotateBitmap(thumbnail, degrees);
			} catch (OutOfMemoryError e) {
				return thumbnail;
			} catch (Exception e) {
				return thumbnail;
			}
			try {
				thumbnail.recycle();
			} catch (OutOfMemoryError e) {

			} catch (Exception e) {

			}
		} else {
			bitmap = thumbnail;
		}
		return bitmap;
	}
	public static Bitmap decodeSavedThumbnail(int type, MediaItem item) {
		Bitmap bitmap = null;
		try {
			// Reads the thumbnail saved for a private item under its new_filename; a missing file
			// or any error gives null.
			String thumbPath = type == 0?
					GalleryActivity.IMAGE_THUMBNAIL_DIR : GalleryActivity.VIDEO_THUMBNAIL_DIR;
					bitmap = BitmapFactory.decodeFile(thumbPath + "/" + item.newFilename);
		} catch (Throwable e) {

		}
		return bitmap;
	}

	/**
	 * Leaves selection mode: unchecks every item, hides the checkboxes and menu bar, writes the
	 * title as name(count), for example Camera(42), and swaps in the browsing listeners. A folder
	 * must be open, since info is dereferenced.
	 */
	private void showBrowseMode(int mediaType) {
		BaseFolderAdapter adapter = null;
		List<BaseEntry> folders = null;
		GridView listView = null;
		View view = null;
		CacheEntry info = null;
		if (mediaType == 0) {
			imageSelectionMode = false;
			adapter = imageFolderAdapter;
			folders = imageFolders;
			listView = imageGrid;
			view = imagePage;
			info = imageFolder;
		} else {
			videoSelectionMode = false;
			adapter = videoFolderAdapter;
			folders = videoFolders;
			listView = videoGrid;
			view = videoPage;
			info = videoFolder;
		}
		int itemCount = adapter.getCount();
		for (int i = 0; i < itemCount; i++) {
			((MediaItem) adapter.getItem(i)).checked = false;
		}
		adapter.setSelectionVisible(false);
		adapter.notifyDataSetChanged();

		hideMenuBar(mediaType);
		TextView title = ((TextView) view.findViewById(R.id.gallery_title_text));
		title.setText(info.name + "(" + info.fileCount + ")");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		listView.setOnItemClickListener(
				new MediaItemClickListener(this, adapter, mediaType, folders, info));

		listView.setOnItemLongClickListener(
				new ItemLongClickToggleListener(this, adapter, mediaType));
	}

	/**
	 * Shows the checkboxes and swaps in listeners that toggle and select items; the menu bar and
	 * title are then refreshed from the current checks.
	 */
	void showSelectionMode(int mediaType) {
		BaseFolderAdapter adapter = null;
		GridView listView = null;
		if (mediaType == 0) {
			imageSelectionMode = true;
			adapter = imageFolderAdapter;
			listView = imageGrid;
		} else {
			videoSelectionMode = true;
			adapter = videoFolderAdapter;
			listView = videoGrid;
		}
		adapter.setSelectionVisible(true);
		adapter.notifyDataSetChanged();
		updateMenuVisibility(mediaType);
		updateSelectedCountTitle(mediaType);

		listView.setOnItemClickListener(new ItemClickToggleListener(this, adapter, mediaType));
		listView.setOnItemLongClickListener(new ItemLongClickSelectListener(this, adapter, mediaType));
	}

	private void hideMenuBar(int mediaType) {
		LinearLayout menuLayout = null;
		if (mediaType == 0) {
			menuLayout = (LinearLayout) imagePage.findViewById(R.id.menu_layout);
		} else {
			menuLayout = (LinearLayout) videoPage.findViewById(R.id.menu_layout);
		}
		menuLayout.setVisibility(View.GONE);
	}

	final void updateMenuVisibility(int mediaType) {
		LinearLayout menuLayout = null;
		ImageButton workbtn = null;
		CacheEntry info = null;
		if (mediaType == 0) {
			menuLayout = (LinearLayout) imagePage.findViewById(R.id.menu_layout);
			workbtn = (ImageButton) imagePage.findViewById(R.id.media_work_btn);
			info = imageFolder;
		} else {
			menuLayout = (LinearLayout) videoPage.findViewById(R.id.menu_layout); 
			workbtn = (ImageButton) videoPage.findViewById(R.id.media_work_btn);
			info = videoFolder;
		}
		// The bar fades in only on the change from hidden to shown, which is also when the work
		// button icon is chosen: unlock for private folders, lock for public ones.
		boolean isChecked = hasSelectedItems(mediaType);
		if (!isChecked) {
			menuLayout.setVisibility(View.GONE);
			menuLayout.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		} else {
			if (menuLayout.getVisibility() == View.GONE) {
				menuLayout.setVisibility(View.VISIBLE);
				workbtn.setImageResource(info.isPrivate?
						R.drawable.ic_unlock : R.drawable.ic_lock);
				menuLayout.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			}
		}
	}

	final void updateSelectedCountTitle(int mediaType) {
		List<BaseEntry> medias = null;
		View view = null;
		CacheEntry info = null;
		if (mediaType == 0) {
			medias = imageFolders;
			view = imagePage;
			info =  imageFolder;
		} else {
			medias = videoFolders;
			view = videoPage;
			info = videoFolder;
		}
		int itemCount = medias.size();

		// The title shows checked items over the folder total, for example Camera(3/42).
		int selectedCount = 0;
		for (int i = 0; i < itemCount; i++) {
			if (((MediaItem) medias.get(i)).checked) {
				selectedCount++;
			}
		}
		((TextView) view.findViewById(R.id.gallery_title_text))
		.setText(info.name + "(" + selectedCount + "/" + info.fileCount + ")");
	}

	private boolean hasSelectedItems(int mediaType) {
		boolean res = false;
		BaseFolderAdapter adapter = null;
		if (mediaType == 0) {
			adapter = imageFolderAdapter;
		} else {
			adapter = videoFolderAdapter;
		}
		// Stops at the first checked item; the adapter must hold MediaItems.
		int itemCount = adapter.getCount();
		for (int i = 0; i < itemCount; i++) {
			if (((MediaItem) adapter.getItem(i)).checked) {
				res = true;
				break;
			}
		}
		return res;
	}

	public static boolean deleteImageFromMediaStore(Context context, String path) {
		boolean res = false;
		try {
			// Single quotes are doubled so the path stays inside the SQL string literal:
			// O'Neil.jpg becomes O''Neil.jpg. Returns true only when at least one row was removed;
			// any error gives false.
			path = path.replaceAll("'", "''");
			int count = context.getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI,
					ImageColumns.DATA + "='" + path + "'", null);
			if (count > 0) {
				res = true;
			}
		} catch (Exception e) {

		}
		return res;
	}

	public static boolean deleteVideoFromMediaStore(Context context, long videoId) {
		boolean res = false;
		try {
			// Deletes by MediaStore _id; only an SQLiteException is caught.
			if (context.getContentResolver().delete(Video.Media.EXTERNAL_CONTENT_URI,
					VideoColumns._ID + "=" + videoId, null) > 0) {
				res = true;
			}
		} catch (SQLiteException e) {

		}
		return res;
	}

	public static boolean deletePrivateImage(Context context, String filePath, GalleryDatabase db) {
		boolean res = false;
		File deleteFile = new File(filePath);
		// The file delete result is not checked. The outcome is whether a private_image row with
		// that file name was removed, and only then is the matching thumbnail deleted.
		deleteFile.delete();
		int count = db.deleteRows("private_image",
				"new_filename" + "='" + deleteFile.getName() + "'", null);
		if (count > 0) {
			deleteThumbnail(deleteFile.getName(), 0);
		}
		res = count > 0? true : res;
		return res;
	}

	public static boolean deletePrivateVideo(Context context, String filePath, GalleryDatabase db) {
		boolean res = true;
		File deleteFile = new File(filePath);
		// Same steps as deletePrivateImage against private_video; the result again follows the row
		// count alone.
		deleteFile.delete();
		int count = db.deleteRows("private_video",
				"new_filename" + "='" + deleteFile.getName() + "'", null);
		if (count > 0) {
			deleteThumbnail(deleteFile.getName(), 1);
		}
		res = count > 0? true : false;
		return res;
	}

	public static void deleteThumbnail(String thumbName, int mediaType) {
		// Removes the private thumbnail named thumbName from the image or video thumbnail
		// directory.
		File thumbnail = mediaType == 0? 
				new File(IMAGE_THUMBNAIL_DIR, thumbName) : new File(VIDEO_THUMBNAIL_DIR, thumbName);
		thumbnail.delete();
	}

	static void renameThumbnail(int type, String thumbName, long itemId, String newName) {
		File thumbnail = type == 0? 
				new File(IMAGE_THUMBNAIL_DIR, thumbName) : new File(VIDEO_THUMBNAIL_DIR, thumbName);
				// Moves a private thumbnail, if present, to the cache name that getThumbnailPath
				// builds from newName and itemId.
				if (thumbnail.exists()) {
					File newThumbnail = new File(getThumbnailPath(newName, itemId));
					thumbnail.renameTo(newThumbnail);
				}
	}

	void showSdCardDialog() {
		// Not cancelable; OK is the only way out.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.dialog_title_notification)
		.setMessage(R.string.sd_card_insert_text)
		.setPositiveButton(R.string.dialog_ok, new FinishClickListener(this))
		.setCancelable(false).show();
	}

	private void showCacheCreatedToast() {
		Toast.makeText(this, R.string.toast_msg_create_cache, Toast.LENGTH_LONG).show();
		cacheDirEmpty = false;
	}

	private void showFolderViewDialog() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_folder_view)
		.setSingleChoiceItems(R.array.array_folder_view, folderViewType, new ViewTypeClickListener(this))
		.setNegativeButton(R.string.dialog_cancel, null)
		.show();
	}

	private void showSortDialog() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// On the folder list the dialog preselects the stored folder sort (default 2); inside a
		// folder it preselects that folder's sortType, and it does nothing if no folder is set.
		int selection = 0;
		if (getMediaType() == 0) {
			if (imageFolderMode) {
				selection = prefs.getInt(getString(R.string.pref_key_folder_sort_type_image), 2);
			} else {
				if (imageFolder == null) {
					return;
				}
				selection = imageFolder.sortType;
			}
		} else {
			if (videoFolderMode) {
				selection = prefs.getInt(getString(R.string.pref_key_folder_sort_type_video), 2);
			} else {
				if (videoFolder == null) {
					return;
				}
				selection = videoFolder.sortType;
			}
		}
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_sort)
		.setSingleChoiceItems(R.array.array_sort_menu, selection, new SortTypeClickListener(this, prefs))
		.setNegativeButton(R.string.dialog_cancel, null)
		.show();
	}

	private List<BaseEntry> getSelectedItems(int mediaType) {
		List<BaseEntry> medias;
		if (mediaType == 0) {
			medias = imageFolders;
		} else {
			medias = videoFolders;
		}
		// Returns the checked MediaItems in list order; the page must be showing items or the cast
		// fails.
		List<BaseEntry> selectedItems = new ArrayList<BaseEntry>();
		for (int i = 0; i < medias.size(); i++) {
			MediaItem item = (MediaItem) medias.get(i);
			if (item.checked) {
				selectedItems.add(item);
			}
		}
		return selectedItems;
	}

	final Runnable createRefreshTask(int mediaType) {
		return new FolderLoadRunnable(this, mediaType);
	}

	/**
	 * Does nothing for an empty selection. The first item's bucket counts as the current folder.
	 * Row 0 is "same folder" (entryType 2, current bucket id) and row 1 is "new folder" (entryType
	 * 1, id 0), followed by the private folders.
	 */
	public static void showFolderChooser(Activity activity, int mediaType,
			List<BaseEntry> items, Handler handler, boolean enableThumbnailCache,
			Runnable onPositiveClicked, Runnable onNegativeClicked) {
		if (items.size() > 0) {
			long currentFolderId = ((MediaItem) items.get(0)).bucketId;

			List<BaseEntry> destFolders = new ArrayList<BaseEntry>();
			CacheEntry entry = new CacheEntry();
			entry.entryType = 2;
			entry.bucketId = currentFolderId;
			entry.name = activity.getString(R.string.select_folder_same_folder);
			entry.nameColor = Color.parseColor("#BB33b5e5");
			entry.iconRes = R.drawable.ic_folder_private;
			destFolders.add(entry);

			entry = new CacheEntry();
			entry.entryType = 1;
			entry.bucketId = 0;
			entry.name = activity.getString(R.string.select_folder_new_folder);
			entry.nameColor = Color.parseColor("#BB33b5e5");
			entry.iconRes = R.drawable.ic_folder_private;
			destFolders.add(entry);


			List<BaseEntry> privateFolders;
			if (mediaType == 0) {
				privateFolders = loadPrivateImageFolders(activity);
			} else {
				privateFolders = loadPrivateVideoFolders(activity);
			}
			destFolders.addAll(privateFolders);

			FolderAdapter adapter = new FolderAdapter(activity,
					R.layout.folder_dialog_item_image, destFolders, mediaType);

			// Folder thumbnails in the chooser load only when running lock is on and the caller is
			// not ShareProcessActivity.
			boolean isRunningLock = PreferenceManager.getDefaultSharedPreferences(activity)
					.getBoolean(activity.getString(R.string.pref_key_running_lock), false);
			if ((activity.getClass().getSimpleName().equals(ShareProcessActivity.class.getSimpleName()))) {
				adapter.setLoadThumbnails(false);
			} else {
				if (!isRunningLock) {
					adapter.setLoadThumbnails(false);
				}
			}

			View dialogView = ((LayoutInflater) activity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_folder_list, null);
			ListView folderList = (ListView) dialogView.findViewById(R.id.folder_listview);
			folderList.setAdapter(adapter);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			dialogBuilder.setTitle(R.string.dialog_title_select_folder);
			dialogBuilder.setView(dialogView);

			// Cancel and a back-press cancel both post onNegativeClicked to the handler.
			dialogBuilder.setNegativeButton(R.string.dialog_cancel,
					new RunnableClickListener(onNegativeClicked, handler));

			dialogBuilder.setOnCancelListener(new PostCancelListener(onNegativeClicked, handler));

			AlertDialog dialog = dialogBuilder.create();
			dialog.setOnDismissListener(new ListDismissRecycler(destFolders));
			dialog.show();

			folderList.setOnItemClickListener(new FolderItemClickListener(
					destFolders, activity, currentFolderId, items, mediaType, handler,
					enableThumbnailCache, onPositiveClicked, dialog, privateFolders, onNegativeClicked));
		}
	}

	static long findUnusedBucketId(List<BaseEntry> folders) {
		// Smallest id from 1 upward that no folder uses: ids 1, 2 and 4 give 3, and an empty list
		// gives 1.
		long bucketId = 1;
		while (bucketIdExists(folders, bucketId)) {
			bucketId++;
		}
		return bucketId;
	}

	private static boolean bucketIdExists(List<BaseEntry> folders, long bucketId) {
		boolean found = false;
		for (int i = 0; i < folders.size(); i++) {
			CacheEntry e = (CacheEntry) folders.get(i);
			if (bucketId == e.bucketId) {
				found = true;
				break;
			}
		}
		return found;
	}

	private static ServiceBinding startProgressService(Activity activity,
			boolean isLock, int progressMax) {
		// Starts ProgressService with the mode and item count and also binds to it; the returned
		// binding holds the intent and connection for the worker thread.
		ServiceBinding binding = new ServiceBinding();
		binding.connection = new ProgressServiceConnection(binding);
		binding.intent = new Intent(activity, ProgressService.class);
		binding.intent.putExtra("EXTRA_IS_LOCK", isLock);
		binding.intent.putExtra("EXTRA_PROGRESS_MAX", progressMax);
		activity.startService(binding.intent);
		activity.bindService(binding.intent, binding.connection, BIND_AUTO_CREATE);
		return binding;
	}

	static void lockItems(Activity activity, int mediaType, List<BaseEntry> selectedItems, Handler handler,
			boolean thumbnailCacheEnabled, Runnable onPositiveClicked) {
		ServiceBinding binding = startProgressService(activity, true, selectedItems.size());
		// Pins the screen to its current orientation while the work runs.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ProgressDialog progress = new ProgressDialog(activity);
		// MediaLockThread runs as a daemon thread. The progress dialog has max equal to the item
		// count and cannot be cancelled by back; only its Cancel button, wired to the thread,
		// stops the work.
		MediaLockThread thread = new MediaLockThread(activity, selectedItems, mediaType,
				thumbnailCacheEnabled, handler, 
				onPositiveClicked, progress, binding);
		thread.setDaemon(true);
		thread.start();

		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle(R.string.dialog_msg_locking);
		progress.setMax(selectedItems.size());
		progress.setCancelable(false);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_cancel),
				new DismissClickListener(thread));
		progress.show();
	}

	static boolean moveToPrivateStorage(Context context, int mediaType, MediaItem mi) {
		boolean success = false;
		if (mi.path != null) {
			if (mediaType == 0) {
				String ext = MediaUtils.getLowerExtension(mi.path);
				// The new name joins the item id and the current millisecond, so id 42 becomes 42
				// followed by the time and then the extension part.
				mi.newFilename = mi.id + "" + System.currentTimeMillis() + "a" + ext;
				mi.privatePath = StorageUtils.getStorageRoot(context, mi.path) +
						"/.smartgalleryfree/media"+ "/image/private" + "/" + mi.newFilename;
			} else {
				File file = new File(mi.path);
				mi.newFilename = mi.id + "" + System.currentTimeMillis() + "." + MediaUtils.getLowerExtension(file.getName());
				mi.privatePath = StorageUtils.getStorageRoot(context, mi.path) +
						"/.smartgalleryfree/media" + "/video/private" + "/" + mi.newFilename;
			}
			try {
				// The 1 ms pause keeps consecutive calls from reading the same millisecond.
				Thread.sleep(1);
			} catch (InterruptedException e) {

			}

			File originalFile = new File(mi.path);
			File newPrivateFile = new File(mi.privatePath);
			// File.renameTo does not copy between file systems, so the target sits on the same
			// storage root as the source. A null path, an existing target or a failed rename
			// returns false.
			if (!newPrivateFile.exists()) {
				success = originalFile.renameTo(newPrivateFile);
			}
		}
		return success;
	}

	static boolean insertPrivateRecord(int mediaType, MediaItem mi, GalleryDatabase db) {
		// An insertRow result of -1 counts as failure.
		boolean success = (mediaType == 0?
				db.insertRow("private_image", buildImageValues(mi)) :
					db.insertRow("private_video", buildVideoValues(mi))) != -1;
		return success;
	}

	static ContentValues buildImageValues(MediaItem mi) {
		ContentValues values = new ContentValues();
		values.put("new_filename", mi.newFilename);
		values.put("original_path", mi.path);
		values.put("bucket_id", mi.bucketId);
		values.put("bucket_name", mi.bucketName);
		values.put("title", mi.title);
		values.put("date_taken", mi.dateTaken);
		values.put("mime_type", mi.mimeType);
		return values;
	}

	static ContentValues buildVideoValues(MediaItem mi) {
		ContentValues values = new ContentValues();
		values.put("new_filename", mi.newFilename);
		values.put("original_path", mi.path);
		values.put("bucket_id", mi.bucketId);
		values.put("bucket_name", mi.bucketName);
		values.put("title", mi.title);
		values.put("date_taken", mi.dateTaken);
		values.put("mime_type", mi.mimeType);
		values.put("duration", mi.duration);
		return values;
	}

	static boolean deleteMediaRow(Context context, int mediaType, MediaItem mi, GalleryDatabase db) {
		// Deletes the MediaStore row by _id; true when at least one row went away.
		boolean success = (mediaType == 0?
				context.getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI,
						ImageColumns._ID + "=" + mi.id, null) :
							context.getContentResolver().delete(Video.Media.EXTERNAL_CONTENT_URI,
									VideoColumns._ID + "=" + mi.id, null)) > 0;
		return success;
	}

	static void saveThumbnailFile(int mediaType, MediaItem mi) {
		// Writes mi.thumbnail as JPEG quality 100 under the private thumbnail name; nothing
		// happens without a thumbnail, and all errors are ignored.
		if (mi.thumbnail != null) {
			try {
				File thumbFile = mediaType == 0?
						new File(IMAGE_THUMBNAIL_DIR, mi.newFilename) :
							new File(VIDEO_THUMBNAIL_DIR, mi.newFilename);

						FileOutputStream out = new FileOutputStream(thumbFile.getPath());
						mi.thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} catch (Exception e) {

			}
		}
	}

	static void renameThumbnailFile(int mediaType, File thumb, MediaItem mi) {
		// Moves an existing thumbnail file to the item's private thumbnail name.
		if (thumb != null && thumb.exists()) {
			thumb.renameTo(mediaType == 0?
					new File(IMAGE_THUMBNAIL_DIR, mi.newFilename) :
						new File(VIDEO_THUMBNAIL_DIR, mi.newFilename));		
		}
	}

	final Runnable createUnlockRunnable(int type) {
		return new RefreshRunnable(this, type);
	}

	public static void unlockItems(Activity activity, Handler handler, int type,
			List<BaseEntry> items, Runnable onPositiveClicked) {
		// Same flow as lockItems, but with MediaUnlockThread; its Cancel button is wired to the
		// thread through StopClickListener.
		ServiceBinding binding = startProgressService(activity, false, items.size());
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ProgressDialog progress = new ProgressDialog(activity);
		final MediaUnlockThread thread = new MediaUnlockThread(activity, items, type,
				handler, progress, binding, onPositiveClicked);
		thread.setDaemon(true);
		thread.start();

		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle(R.string.dialog_msg_unlocking);
		progress.setMax(items.size());
		progress.setCancelable(false);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_cancel),
				new StopClickListener(thread));
		progress.show();
	}

	static boolean restoreFromPrivate(MediaItem mi) {
		boolean success = false;
		// Moves the hidden file back to a free name at the original path and updates mi.path on
		// success.
		if (mi.privatePath != null) {
			File source = new File(mi.privatePath);
			File dest = findUniqueFile(mi.path);
			if (dest != null) {
				new File(dest.getParent()).mkdirs();
				success = source.renameTo(dest);
				if (success) {
					mi.path = dest.getAbsolutePath();
				} else {
					// If the rename fails while the source still exists, the path is retried with
					// sdcard0 replaced by emulated/0, so /storage/sdcard0/DCIM/a.jpg becomes
					// /storage/emulated/0/DCIM/a.jpg. A path without sdcard0 gets no second try.
					if (source.exists()) {
						String path = dest.getAbsolutePath().replaceFirst("sdcard0", "emulated/0");
						if (!path.equals(dest.getAbsolutePath())) {
							dest = findUniqueFile(path);
							new File(dest.getParent()).mkdirs();
							success = source.renameTo(dest);
							if (success) {
								mi.path = dest.getAbsolutePath();
							}
						}
					}
				}
			}
		}
		return success;
	}

	static File findUniqueFile(String path) {
		File file = new File(path); 
		String filename = file.getName();
		try {
			// Each try inserts (n) before the last dot of the original name, so a taken a.jpg
			// gives a(2).jpg, then a(3).jpg. A name without a dot makes the insert throw, and null
			// is returned.
			int count = 2;
			while (file.exists()) {
				StringBuilder sb = new StringBuilder(filename);
				sb.insert(sb.lastIndexOf("."), "(" + count + ")");
				file = new File(file.getParent(), sb.toString());
				count++;
			}
		} catch (Exception e) {
			file = null;
		}
		return file;
	}

	static boolean deletePrivateRecord(int mediaType, MediaItem mi, GalleryDatabase db) {
		boolean res = false;
		int count = 0;		
		if (mediaType == 0) { 
			// Private rows are keyed by _id, the same column name that ImageColumns._ID and
			// VideoColumns._ID give.
			count = db.deleteRows("private_image", ImageColumns._ID + "=" + mi.id
					, null);	
		} else {
			count = db.deleteRows("private_video", VideoColumns._ID + "=" + mi.id
					, null);	
		}
		res = count > 0;
		return res;
	}

	static Uri insertMediaRow(Context context, int mediaType, MediaItem mi, GalleryDatabase db) {
		// Returns the new row's Uri, or null when the insert fails.
		Uri insertedUri = null;
		ContentValues cv = new ContentValues();
		if (mediaType == 0) {
			cv.put(ImageColumns.DATA, mi.path);
			cv.put(ImageColumns.TITLE, mi.title);
			cv.put(ImageColumns.DATE_TAKEN, mi.dateTaken);
			cv.put(ImageColumns.MIME_TYPE, mi.mimeType);
			try {
				insertedUri = context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, cv);
			} catch (SQLiteException e) {

			}
		} else {
			cv.put(VideoColumns.DATA, mi.path);
			cv.put(VideoColumns.TITLE, mi.title);
			cv.put(VideoColumns.DATE_TAKEN, mi.dateTaken);
			cv.put(VideoColumns.MIME_TYPE, mi.mimeType);
			cv.put(VideoColumns.DURATION, mi.duration);
			try {
				insertedUri = context.getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, cv);
			} catch (Exception e) {
			}
		}
		return insertedUri;
	}

	private void showMediaMenu(final int mediaType) {
		CacheEntry info = getFolderInfo(mediaType);
		if (info == null) {
			return;
		}
		// The menu follows the folder type: copy only for public folders, rename only for public
		// folders with exactly one item selected, and share hidden for private videos. The
		// listener gets the same label list to map a tapped position back to its action.
		List<BaseEntry> selected = getSelectedItems(mediaType);
		List<String> items = new ArrayList<String>();
		items.add(getString(R.string.array_item_media_select_menu_move));
		if (!info.isPrivate) {
			items.add(getString(R.string.array_item_media_select_menu_copy));
		}
		items.add(getString(R.string.array_item_media_select_menu_delete));
		if (!info.isPrivate || mediaType != 1) {
			items.add(getString(R.string.media_select_menu_share));
		}
		if (!info.isPrivate) {
			if (selected.size() == 1) {
				items.add(getString(R.string.array_item_media_select_menu_rename));
			}
		}
		items.add(getString(R.string.array_item_media_select_menu_details));
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_menu)
		.setItems(items.toArray(new String[items.size()]), new SelectionMenuClickListener(this, items, mediaType, selected, info))
		.show();
	}

	void showMediaDetails(List<BaseEntry> selectedItems, CacheEntry info, int mediaType) {
		if (selectedItems.size() != 1) {
			View dialogView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.media_details_multiple, null);
			TextView folderText = (TextView) dialogView.findViewById(R.id.media_details_folder_name_text);
			TextView photoText = (TextView) dialogView.findViewById(R.id.media_details_selected_items_text);
			TextView sizeText = (TextView) dialogView.findViewById(R.id.media_details_total_size_text);

			folderText.setText(info.name);
			photoText.setText(selectedItems.size() + "/" + info.fileCount);

			long totalSize = 0;
			for (int i = 0; i < selectedItems.size(); i++) {
				MediaItem item = (MediaItem) selectedItems.get(i);
				File file = new File(item.path);
				if (file != null) {
					totalSize += file.length();
				}
			}
			// Bytes become megabytes with two decimals, so 5,242,880 bytes show as 5.00MB.
			float size = totalSize / (1024.0f * 1024.0f);
			sizeText.setText(String.format("%.2f", size) + "MB");
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(selectedItems.size() + "/" + info.fileCount)
			.setView(dialogView)
			.setPositiveButton(R.string.dialog_ok, null)
			.show();
		} else {
			MediaItem item = (MediaItem) selectedItems.get(0);
			View dialogView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.media_details, null);
			try {
				// Path and size come from privatePath in private folders, and the path line is
				// filled only for public ones. An IOException from opening the EXIF data skips all
				// fields, but the dialog still opens.
				String path = info.isPrivate? item.privatePath : item.path;
				ExifInterface exif = new ExifInterface(path);
				if (!info.isPrivate) {
					TextView pathText = (TextView) dialogView.findViewById(R.id.media_details_path_text);
					pathText.setText(path);
				}
				TextView dateText = (TextView) dialogView.findViewById(R.id.media_details_date_text);
				// EXIF dates separate the date part with colons. They are reparsed and shown with
				// dots, falling back to dateTaken when the tag is missing or cannot be parsed.
				String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				if (dateTime != null) {
					SimpleDateFormat exifFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
					try {
						dateText.setText(sdf.format(exifFormat.parse(dateTime)));
					} catch (ParseException e) {
						dateText.setText(sdf.format(new Date(item.dateTaken)));
					}
				} else {
					dateText.setText(sdf.format(new Date(item.dateTaken)));
				}
				TextView sizeText = (TextView) dialogView.findViewById(R.id.media_details_size_text);
				File file = new File(path);
				if (file != null) {
					float size = file.length() / (1024.0f * 1024.0f);
					sizeText.setText(String.format("%.2f", size) + "MB");
				}
				TextView resolutionText =
						(TextView) dialogView.findViewById(R.id.media_details_resolution_text);
				if (mediaType == 0) {
					int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
					int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
					// When EXIF gives no size, the whole image is decoded just to read its
					// dimensions; running out of memory there leaves the field empty.
					if (width == 0 && height == 0) {
						try {
							Bitmap bmp = BitmapFactory.decodeFile(path);
							if (bmp != null) {
								resolutionText.setText(bmp.getWidth() + "x" + bmp.getHeight());
								bmp.recycle();
							}
						} catch (OutOfMemoryError e) {

						}
					} else {
						resolutionText.setText(width + "x" + height);
					}
				} else {
					// Video resolution is read only on API 10 and up; any error leaves the field
					// empty.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
						try {
							MediaMetadataRetriever retriever = new MediaMetadataRetriever();
							retriever.setDataSource(path);
							String fileWidth = retriever.extractMetadata(
									MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
							String fileHeight = retriever.extractMetadata
									(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
							resolutionText.setText(fileWidth + "x" + fileHeight);
							retriever.release();
						} catch (Exception e) {

						}			
					}
				}
				TextView typeText = (TextView) dialogView.findViewById(R.id.media_details_minetype_text);
				typeText.setText(item.mimeType);
				if (mediaType == 0) {
					TextView cameraText = (TextView) dialogView.findViewById(R.id.media_details_camera_text);
					String camera = exif.getAttribute(ExifInterface.TAG_MODEL);
					if (camera != null) {
						cameraText.setText(camera);
					}
				} else {
					dialogView.findViewById(R.id.media_details_camera_layout).setVisibility(View.GONE);
				}

				if (mediaType == 0) {
					dialogView.findViewById(R.id.media_details_duration_layout).setVisibility(View.GONE);
				} else {
					TextView durationText = 
							(TextView) dialogView.findViewById(R.id.media_details_duration_text);
					try {
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						retriever.setDataSource(path);
						// Duration in ms is cut to whole seconds and split, so 3,725,000 ms is
						// 3725 s and shows as 01:02:05.
						int totalSeconds = Integer.parseInt(retriever.extractMetadata(
								MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
						int hours = totalSeconds / 3600;
						int minutes = (totalSeconds % 3600) / 60;
						int seconds = (totalSeconds % 3600) % 60;
						durationText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
						retriever.release();
					} catch (Exception e) {

					}
				}
			} catch (IOException e) {

			}
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(item.title)
			.setView(dialogView)
			.setPositiveButton(R.string.dialog_ok, null)
			.show();
		}
	}

	private void showSelectionMenu(int mediaType) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_menu)
		.setItems(R.array.array_selection_menu, new SelectionClickListener(this))
		.show();
	}

	private void showTitleMenu() {
		// PopupMenu needs API 11; on older versions this does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ImageButton menuButton =	getMediaType() == 0 ?
					(ImageButton) imagePage.findViewById(R.id.title_menu_btn) : 
						(ImageButton) videoPage.findViewById(R.id.title_menu_btn);
			PopupMenu popup = new PopupMenu(this, menuButton);
			popup.getMenuInflater().inflate(R.menu.default_menu, popup.getMenu());
			updateMenuItems(popup.getMenu());
			popup.setOnMenuItemClickListener(new MenuItemClickListener(this));
			popup.show();
		}
	}

	private void updateMenuItems(Menu menu) {
		// The folder-view choice is disabled while a folder is open, and the media-list item is
		// titled for the other page.
		MenuItem folderItem = menu.findItem(R.id.default_menu_folder_view);
		folderItem.setEnabled(true);
		MenuItem mediaListItem = menu.findItem(R.id.default_menu_change_media_list);
		if (getMediaType() == 0) {
			if (imageFolder != null) {
				folderItem.setEnabled(false);
			}
			mediaListItem.setTitle(R.string.menu_text_video_list);
		} else {
			if (videoFolder != null) {
				folderItem.setEnabled(false);
			}
			mediaListItem.setTitle(R.string.menu_text_pics_list);
		}
	}

	void setItemsChecked(int mediaType, int type) {
		// Errors, such as the list holding folders rather than items, are ignored.
		try {
			List<BaseEntry> folders = null;
			if (mediaType == 0) {
				folders = imageFolders;
			} else {
				folders = videoFolders;
			}
			int itemCount = folders.size();
			for (int i = 0; i < itemCount; i++) {
				MediaItem item = (MediaItem) folders.get(i);
				// 1 checks all, 0 clears all, anything else inverts.
				item.checked = type == 1 ? true :
					(type == 0 ? false : !item.checked);
			}
			if (mediaType == 0) {
				imageFolderAdapter.notifyDataSetChanged();
			} else {
				videoFolderAdapter.notifyDataSetChanged();
			}
			updateMenuVisibility(mediaType);
			updateSelectedCountTitle(mediaType);
		} catch (Exception e) {

		}
	}

	void showMoveDialog(int mediaType, List<BaseEntry> selectedItems, boolean isPrivateMove) {
		// Nothing happens for an empty selection. The target list leaves out the source folder,
		// and public moves get a new-folder entry at the top. The single button, labelled cancel,
		// only closes the dialog.
		if (selectedItems.size() > 0) {
			MediaItem media = (MediaItem) selectedItems.get(0);
			List<BaseEntry> items = buildTargetFolderList(mediaType, media, isPrivateMove);
			if (!isPrivateMove) {
				CacheEntry entry = new CacheEntry();
				entry.entryType = 1;
				entry.bucketId = 0;
				entry.name = getString(R.string.select_folder_new_folder);
				entry.nameColor = Color.parseColor("#BB33b5e5");
				entry.iconRes = mediaType == 0?
						(isPrivateMove? R.drawable.ic_folder_private : R.drawable.ic_folder)
						: (isPrivateMove? R.drawable.ic_folder_private : R.drawable.ic_folder);
				items.add(0, entry);
			}
			FolderAdapter adapter = new FolderAdapter(this, R.layout.folder_dialog_item_image,
					items, mediaType);
			View dialogView = ((LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_folder_list, null);
			ListView folderList = (ListView) dialogView.findViewById(R.id.folder_listview);
			folderList.setAdapter(adapter);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.dialog_title_select_folder);
			dialogBuilder.setView(dialogView);

			dialogBuilder.setPositiveButton(R.string.dialog_cancel, null);

			AlertDialog dialog = dialogBuilder.create();
			dialog.setOnDismissListener(new ListDismissListener(this, items));
			dialog.show();

			folderList.setOnItemClickListener(
					new FolderPickItemClickListener(this, items, isPrivateMove,
							selectedItems, dialog));
		}
	}

	void startMoveTask(List<BaseEntry> selectedItems, String destPath, boolean isPrivate,
			long destBucketId) {
		final int mediaType = getMediaType();
		final CacheEntry info = getFolderInfo(mediaType);

		// The progress dialog is indeterminate and cannot be cancelled; FileOperationThread
		// receives it together with the page and opened folder read here.
		ProgressDialog progress = ProgressDialog.show(this, null,
				getString(R.string.dialog_msg_processing), true, false);

		new FileOperationThread(this, isPrivate, mediaType, selectedItems, destPath,
				destBucketId, progress, info).start();

	}

	void moveItemsToFolder(int mediaType, List<BaseEntry> items, String destPath) {
		// A null destination ends the call before any file is touched.
		if (destPath == null) {
			return;
		}
		try {
			for (int i = 0; i < items.size(); i++) {
				MediaItem item = (MediaItem) items.get(i);
				File oldFile = new File(item.path);

				// Each file keeps its name in the destination unless taken, in which case
				// findUniqueFile adds a number.
				File newFile = findUniqueFile(destPath + "/" + oldFile.getName());
				if (newFile != null) {
					boolean res = oldFile.renameTo(newFile);
					int rows;
					if (res) {
						ContentValues cv = new ContentValues();
						if (mediaType == 0) {
							cv.put(ImageColumns.DATA, newFile.getAbsolutePath());
							rows = getContentResolver().update(Images.Media.EXTERNAL_CONTENT_URI, cv,
									ImageColumns._ID + "=" + item.id, null);
						} else {
							cv.put(VideoColumns.DATA, newFile.getAbsolutePath());
							rows = getContentResolver().update(Video.Media.EXTERNAL_CONTENT_URI, cv,
									VideoColumns._ID + "=" + item.id, null);
						}
						// Once MediaStore holds the new path, the cache thumbnail keyed by the old
						// path is renamed to the key of the new path, so it is still found.
						if (rows >= 1) {
							String thumbnailPath = getThumbnailPath(item.path, item.id);
							if (thumbnailPath != null) {
								File oldThumbnail = new File(thumbnailPath);
								if (oldThumbnail.exists()) {
									oldThumbnail.renameTo(new File(
											getThumbnailPath(newFile.getAbsolutePath(), item.id)));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			handler.post(new UnknownErrorToast(this));
		}
		// item.path still holds the old location, so this checks the source folder and removes it
		// if the move left it empty.
		try {
			MediaItem item = (MediaItem) items.get(0);
			File originalFile = new File(item.path);
			File folder = new File(originalFile.getParent());
			if (folder.isDirectory()) {
				if (folder.list().length == 0) {
					folder.delete();
				}
			}
		} catch (Exception e) {

		}
	}

	private List<BaseEntry> buildTargetFolderList(int mediaType, MediaItem mi, boolean isPrivateMove) {
		List<BaseEntry> targetFolders;
		// Public moves list MediaStore buckets and private moves list private buckets; the item's
		// own bucket is then removed.
		if (!isPrivateMove) {
			if (mediaType == 0) {
				targetFolders = loadImageFolders();
			} else {
				targetFolders = loadVideoFolders();
			}
		} else {
			if (mediaType == 0) {
				targetFolders = loadPrivateImageFolders(this);
			} else {
				targetFolders = loadPrivateVideoFolders(this);
			}
		}
		for (int i = 0; i < targetFolders.size(); i++) {
			CacheEntry entry = (CacheEntry) targetFolders.get(i);
			if (entry.bucketId == mi.bucketId) {
				targetFolders.remove(i);
				break;
			}
		}

		// Buckets whose storage root is known and differs from the item's are dropped; i is
		// stepped back so the entry that slid into the removed slot is checked too.
		if (!isPrivateMove) { // public moves stay on the same storage
			String storageRoot = StorageUtils.getStorageRoot(this, mi.path);
			for (int i = 0; i < targetFolders.size(); i++) {
				CacheEntry entry = (CacheEntry) targetFolders.get(i);
				String root = getBucketStorageRoot(mediaType, entry.bucketId);
				if (root != null && !storageRoot.equals(root)) {
					targetFolders.remove(i);
					i--;
				}
			}
		}
		List<BaseEntry> folders = new ArrayList<BaseEntry>();
		folders.addAll(targetFolders);
		return folders;
	}

	/**
	 * Returns the parent directory of the bucket's first MediaStore row, or null when it has none.
	 */
	String getBucketDirectory(int mediaType, long bucketId) {
		Cursor cursor = null;
		if (mediaType == 0) {
			cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, null,
					ImageColumns.BUCKET_ID + "=" + bucketId, null, null);
		} else {
			cursor = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, null,
					VideoColumns.BUCKET_ID + "=" + bucketId, null, null);
		}

		String parent = null;
		if (cursor.moveToFirst()) {
			MediaItem item = new MediaItem();
			item.path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
			parent = new File(item.path).getParent();
		} else {
			cursor.close();
		}
		return parent;
	}

	/**
	 * Storage root of the bucket's first MediaStore row; null when no row or cursor is returned.
	 */
	private String getBucketStorageRoot(int mediaType, long bucketId) {
		Cursor cursor = null;
		if (mediaType == 0) {
			cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, null,
					ImageColumns.BUCKET_ID + "=" + bucketId, null, null);
		} else {
			cursor = getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, null,
					VideoColumns.BUCKET_ID + "=" + bucketId, null, null);
		}
		String parent = null;
		if (cursor != null && cursor.moveToFirst()) {
			MediaItem item = new MediaItem();
			item.path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
			cursor.close();
			parent = StorageUtils.getStorageRoot(this, item.path);
		}
		return parent;
	}

	void updatePrivateBucket(int mediaType, List<BaseEntry> items, long bucketId) {
		// The bucket name is read from an existing row of the target bucket; without such a row
		// nothing is updated.
		String bucketName = getPrivateBucketName(mediaType, bucketId);
		if (bucketName == null) {
			return;
		}
		GalleryDatabase db = new GalleryDatabase(this);
		for (int i = 0; i < items.size(); i++) {
			MediaItem item = (MediaItem) items.get(i);
			ContentValues cv = new ContentValues();
			cv.put("bucket_id", bucketId);
			cv.put("bucket_name", bucketName);
			if (mediaType == 0) { 
				db.updateRows("private_image", cv, 
						"_id" + "=" + item.id, null);
			} else {
				db.updateRows("private_video", cv,
						"_id" + "=" + item.id, null);
			}
		}
		db.close();
	}

	private String getPrivateBucketName(int mediaType, long bucketId) {
		String bucketName = null;
		GalleryDatabase db = new GalleryDatabase(this);
		Cursor cursor = null;
		if (mediaType == 0) { 
			cursor = db.query("private_image", null,
					"bucket_id" + "=" + bucketId, null, null, null, null);
		} else {
			cursor = db.query("private_video", null,
					"bucket_id" + "=" + bucketId, null, null, null, null);
		}

		if (cursor.moveToFirst()) {
			bucketName = cursor.getString(
					cursor.getColumnIndex("bucket_name"));
		}
		cursor.close();
		db.close();
		return bucketName;
	}

	void onMoveFinished(int type, CacheEntry destFolder) {
		// The first visible position is read before the reload and restored after it; a null
		// destFolder reloads the folder list instead of a folder.
		int previousIndex = getFirstVisibleIndex(type);
		if (destFolder == null) {
			loadFolders(type, folderViewType);
		} else {
			loadFolderContents(type, destFolder.bucketId);
			if (useThumbnails) {
				bitmapCache.releaseBitmaps(destFolder.bucketId, type);
			}
		}
		scrollToPosition(type, previousIndex);
		Toast.makeText(this, R.string.toast_msg_move_complete, Toast.LENGTH_LONG).show();
	}

	void deleteItems(int mediaType, List<BaseEntry> items, boolean isPrivate) {
		// An empty list does nothing. Public items are removed through MediaStore, then the first
		// item's folder is deleted if it is now empty. Private items lose their hidden file, row
		// and thumbnail through one shared database handle.
		if (items.size() == 0) {
			return;
		}
		if (!isPrivate) {
			for (int i = 0; i < items.size(); i++) {
				MediaItem item = (MediaItem) items.get(i);
				if (mediaType == 0) {
					deleteImageFromMediaStore(this, item.path);
				} else {
					deleteVideoFromMediaStore(this, item.id);
				}
			}
			String parent = new File(((MediaItem) items.get(0)).path).getParent();
			if (parent != null) {
				File folder = new File(parent);
				if (folder.isDirectory() && folder.list().length == 0) {
					folder.delete();
				}
			}
			return;
		}
		GalleryDatabase db = new GalleryDatabase(this);
		for (int i = 0; i < items.size(); i++) {
			MediaItem item = (MediaItem) items.get(i);
			if (mediaType == 0) {
				deletePrivateImage(this, item.privatePath, db);
			} else {
				deletePrivateVideo(this, item.privatePath, db);
			}
		}
		db.close();
	}

	void showCopyDialog(int mediaType, List<BaseEntry> selectedItems) {
		if (selectedItems.size() > 0) {
			// Copy targets exclude the source folder and any folder on another storage root, with
			// a new-folder entry added at the top.
			List<BaseEntry> items = buildTargetFolderList(mediaType, (MediaItem) selectedItems.get(0), false);
			CacheEntry entry = new CacheEntry();
			entry.entryType = 1;
			entry.bucketId = 0;
			entry.name = getString(R.string.select_folder_new_folder);
			entry.nameColor = Color.parseColor("#BB33b5e5");
			entry.iconRes = R.drawable.ic_folder;
			items.add(0, entry);
			FolderAdapter adapter = new FolderAdapter(this, R.layout.folder_dialog_item_image,
					items, mediaType);
			View dialogView = ((LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_folder_list, null);
			ListView folderList = (ListView) dialogView.findViewById(R.id.folder_listview);
			folderList.setAdapter(adapter);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.dialog_title_select_folder);
			dialogBuilder.setView(dialogView);

			dialogBuilder.setPositiveButton(R.string.dialog_cancel, null);

			AlertDialog dialog = dialogBuilder.create();
			dialog.setOnDismissListener(new GalleryListDismissListener(this, items));
			dialog.show();

			folderList.setOnItemClickListener(
					new CopyTargetClickListener(this, items, mediaType, selectedItems, dialog));
		}
	}

	void startCopyTask(List<BaseEntry> selectedItems, String destPath) {
		int mediaType = getMediaType();
		CacheEntry info = getFolderInfo(mediaType);
		// Sums the sizes of the source files and checks them against free space on the storage
		// holding the first item; the progress dialog counts items, not bytes.
		long totalSize = 0;
		for (int i = 0; i < selectedItems.size(); i++) {
			MediaItem item = (MediaItem) selectedItems.get(i);
			totalSize += new File(item.path).length();
		}
		if (!hasEnoughSpace(totalSize, ((MediaItem) selectedItems.get(0)).path)) {
			Toast.makeText(this, R.string.toast_msg_insufficient_storage, Toast.LENGTH_LONG).show();
		} else {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setMessage(getString(R.string.dialog_msg_processing));
			progress.setMax(selectedItems.size());
			progress.setCancelable(false);
			progress.show();
			new CopyFilesThread(this, destPath, selectedItems, progress, mediaType, info).start();
		}
	}

	private boolean hasEnoughSpace(long requiredBytes, String path) {
		// Free bytes are available blocks times block size, and the request must be strictly
		// smaller.
		String root = StorageUtils.getStorageRoot(this, path);
		StatFs stat = new StatFs(root);
		long blockSize = stat.getBlockSize();
		return requiredBytes < stat.getAvailableBlocks() * blockSize;
	}

	void onCopyFinished(int type, CacheEntry destFolder) {
		// Same reload and scroll-restore steps as onMoveFinished, with the copy toast.
		int previousIndex = getFirstVisibleIndex(type);
		if (destFolder == null) {
			loadFolders(type, folderViewType);
		} else {
			loadFolderContents(type, destFolder.bucketId);
			if (useThumbnails) {
				bitmapCache.releaseBitmaps(destFolder.bucketId, type);
			}
		}
		scrollToPosition(type, previousIndex);
		Toast.makeText(this, R.string.toast_msg_copy_complete, Toast.LENGTH_LONG).show();
	}

	void showFolderMenu(int mediaType, CacheEntry info) {
		// Publish replaces hide for private folders; copy and details are only offered for public
		// ones, and share is hidden for private video folders.
		List<String> items = new ArrayList<String>();
		items.add(info.isPrivate ? getString(R.string.folder_menu_publish)
				: getString(R.string.folder_menu_hidden));
		items.add(getString(R.string.folder_menu_move));
		if (!info.isPrivate) {
			items.add(getString(R.string.folder_menu_copy));
		}
		items.add(getString(R.string.folder_menu_delete));
		if (!info.isPrivate || mediaType != 1) {
			items.add(getString(R.string.folder_menu_share));
		}
		items.add(getString(R.string.folder_menu_rename));
		if (!info.isPrivate) {
			items.add(getString(R.string.folder_menu_details));
		}
		new AlertDialog.Builder(this)
		.setTitle(info.name)
		.setItems(
				items.toArray(new String[items.size()]),
				new FolderMenuClickListener(this, items, mediaType, info)).show();
	}

	void showFolderDetails(CacheEntry info, int mediaType) {
		View dialogView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.folder_details, null);

		TextView countText = (TextView) dialogView.findViewById(R.id.folder_details_media_text);
		TextView locationText = (TextView) dialogView.findViewById(R.id.folder_details_location_text);
		TextView sizeText = (TextView) dialogView.findViewById(R.id.folder_details_size_text);

		String where;
		Uri uri;
		if (mediaType == 0) {
			uri = Images.Media.EXTERNAL_CONTENT_URI;
			where = ImageColumns.BUCKET_ID + "=" + info.bucketId;
		} else {
			uri = Video.Media.EXTERNAL_CONTENT_URI;
			where = VideoColumns.BUCKET_ID + "=" + info.bucketId;
		}
		// The location is the first row's path up to its last slash, for example
		// /storage/emulated/0/DCIM/Camera/; the sizes of all rows are summed and shown in MB.
		String[] projection = {BaseColumns._ID, ImageColumns.DATA};
		Cursor cursor = getContentResolver().query(uri, projection, where, null, null);
		long totalSize = 0;
		String folderPath = null;
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
			if (folderPath == null) {
				try {
					folderPath = path.substring(0, path.lastIndexOf("/") + 1);
				} catch (Exception e) {

				}
			}
			File file = new File(path);
			if (file != null) {
				totalSize += file.length();
			}
		}
		cursor.close();

		countText.setText("" + info.fileCount);
		locationText.setText(folderPath);
		float size = totalSize / (1024.0f * 1024.0f);
		sizeText.setText(String.format("%.2f", size) + "MB");
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(info.name)
		.setView(dialogView)
		.setPositiveButton(R.string.dialog_ok, null)
		.show();
	}

	void showRenameFolderDialog(int mediaType, boolean isPrivate, long bucketId, String folderName) {
		LinearLayout layout = new LinearLayout(this);
		EditText text = new EditText(this);
		text.setText(folderName);
		text.selectAll();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 20;
		params.leftMargin = 20;
		text.setLayoutParams(params);
		layout.addView(text);
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.folder_menu_rename)
		.setView(layout)
		.setPositiveButton(R.string.dialog_ok,
				new RenameFolderListener(this, text, isPrivate, mediaType, bucketId))
				.setNegativeButton(R.string.dialog_cancel, null)
				.create();
		dialog.show();
		// The soft keyboard is forced open once the dialog is shown.
		Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	final void onFolderRenamed(int mediaType) {
		// Reloads the folder list with the current view type before the toast.
		loadFolders(mediaType, folderViewType);
		Toast.makeText(this, R.string.toast_msg_rename_complete, Toast.LENGTH_LONG).show();
	}

	void showRenameMediaDialog(int mediaType, MediaItem mediaItem) {
		// Rejects a null item, a null path or a missing file with a toast; the field starts with
		// the file name without its extension.
		if (mediaItem == null || mediaItem.path == null) {
			Toast.makeText(this, R.string.toast_msg_unknown_error, Toast.LENGTH_LONG).show();
			return;
		}
		File file = new File(mediaItem.path);
		if (!file.exists()) {
			Toast.makeText(this, R.string.toast_msg_unknown_error, Toast.LENGTH_LONG).show();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		EditText text = new EditText(this);
		text.setText(MediaUtils.getFileNameWithoutExt(file.getName()));
		text.selectAll();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 20;
		params.leftMargin = 20;
		text.setLayoutParams(params);
		layout.addView(text);
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.array_item_media_select_menu_rename)
		.setView(layout)
		.setPositiveButton(R.string.dialog_ok,
				new RenameMediaListener(this, file, text, mediaType, mediaItem))
				.setNegativeButton(R.string.dialog_cancel, null)
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void applyBackground() {
		Drawable drawable = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String bg = preferences.getString(getString(R.string.pref_key_gallery_background), 
				getString(R.string.array_item_value_gallery_background_none));
		// The background is black by default. The chosen picture is read from the app's private
		// files, and otherwise the system wallpaper is used; both are drawn at alpha 155 of 255,
		// about 61% opaque.
		if (bg.equals(getString(R.string.array_item_value_gallery_background_none))) {
			drawable = new ColorDrawable(Color.BLACK);
		} else if (bg.equals(getString(R.string.array_item_value_gallery_background_selection))) {
			try {
				try (FileInputStream in = openFileInput("gallery_background.jpg")) {
					drawable = Drawable.createFromStream(in, null);
				}
				if (drawable != null) {
					drawable.setAlpha(155);
				}
			} catch (Throwable e) {

			}
		} else {
			try {
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				drawable = wallpaperManager.getDrawable();
			} catch (Exception e) {

			}
			if (drawable != null) {
				drawable.setAlpha(155);
			}
		}
		// The drawable goes on ads_layout; a failed load leaves it null.
		findViewById(R.id.ads_layout).setBackgroundDrawable(drawable);
	}

	private void updateColumnCount(int mediaType) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Configuration configuration = getResources().getConfiguration();
		// A 1080x1920 portrait screen that is not a large layout gets 3 image and 3 video columns;
		// in landscape at 1920 wide it gets 6 and 5.
		if (mediaType == 0) {
			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				imageGrid.setNumColumns(metrics.heightPixels >= 1200 && largeScreenLayout? 4 : 3);
			} else {
				imageGrid.setNumColumns(metrics.widthPixels >= 1200? 6: 5);
			}
		} else {
			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				videoGrid.setNumColumns(metrics.heightPixels >= 1200? 3 : 2);
			} else {
				videoGrid.setNumColumns(metrics.widthPixels >= 1200? 5 : 4);
			}
		}
	}

	private void stopFling(AbsListView view) {
		// Reaches AbsListView's private fling runnable by reflection and ends it. Any failure,
		// such as the field not existing on a platform version, is ignored.
		try {
			Field field = AbsListView.class.getDeclaredField("mFlingRunnable");
			field.setAccessible(true);
			Object flingRunnable = field.get(view);
			if (flingRunnable != null) {
				Method method = Class.forName("android.widget.AbsListView$FlingRunnable")
						.getDeclaredMethod("endFling");
				method.setAccessible(true);
				method.invoke(flingRunnable);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns 0 when the page's grid does not exist yet.
	 */
	final int getFirstVisibleIndex(int mediaType) {
		int index = 0;
		if (mediaType == 0) {
			if (imageGrid != null) {
				index = imageGrid.getFirstVisiblePosition();
			}
		} else {
			if (videoGrid != null) {
				index = videoGrid.getFirstVisiblePosition();
			}
		}
		return index;
	}

	/**
	 * Does nothing when the page's grid does not exist yet.
	 */
	void scrollToPosition(int mediaType, int index) {
		if (mediaType == 0) {
			if (imageGrid != null) {
				imageGrid.setSelection(index);
			}
		} else {
			if (videoGrid != null) {
				videoGrid.setSelection(index);
			}
		}

	}

	public static void shareFiles(Context context, List<String> selectedItems, int mediaType) {
		// One file is sent with ACTION_SEND and several with ACTION_SEND_MULTIPLE as file Uris; a
		// missing share target shows a toast.
		if (selectedItems.size() == 0) {
			return;
		}
		Intent shareIntent = new Intent();
		shareIntent.setType(mediaType == 0? "image/*" : "video/*");
		if (selectedItems.size() == 1) {
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(selectedItems.get(0))));
		} else {
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			for (int i = 0; i < selectedItems.size(); i++) {
				uriList.add(Uri.fromFile(new File(selectedItems.get(i))));
			}
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		}
		try {
			context.startActivity(Intent.createChooser(shareIntent,
					context.getString(R.string.dialog_title_share)));
		} catch (Exception e) {
			Toast.makeText(context, R.string.toast_msg_app_no_found, Toast.LENGTH_LONG).show();
		}
	}

	public static void prepareShare(Context context, Handler handler, List<BaseEntry> items, int mediaType) {
		if (items.size() == 0) {
			return;
		}
		// Below API 23, free space on the first item's storage is compared with the total size of
		// the private files, and the share stops with a toast if it is short.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			long availableSize = getAvailableBytes(
					StorageUtils.getStorageRoot(context, ((MediaItem) items.get(0)).path));
			long totalSize = 0;
			for (int i = 0; i < items.size(); i++) {
				MediaItem media = (MediaItem) items.get(i);
				File privateFile = new File(media.privatePath);
				totalSize += privateFile.length();
			}
			if (availableSize < totalSize) {
				Toast.makeText(context, R.string.toast_msg_insufficient_storage, Toast.LENGTH_LONG).show();
				return;
			}
		}
		final ArrayList<String> selectedTempfiles = new ArrayList<String>();
		View view = LayoutInflater.from(context).inflate(R.layout.share_preparing_dialog, null);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.share_preparing_progress);
		progress.setMax(items.size());
		// Files are copied to temporary paths on FileCopyThread. The runnable handed over with
		// setOnFinished gets the dialog, the temporary path list and the media type, and Cancel is
		// bound to the thread.
		FileCopyThread thread = new FileCopyThread(handler, items,
				selectedTempfiles, progress, context);

		AlertDialog dialog = new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.dialog_title_notification)
		.setView(view)
		.setNegativeButton(R.string.dialog_cancel,
				new DismissWithResultListener(thread))
				.create();
		dialog.show();
		thread.setOnFinished(new DismissAndOpenRunnable(dialog, context, selectedTempfiles, mediaType));
		thread.start();
	}

	private static long getAvailableBytes(String root) {
		// A null root reports 0 free bytes, which makes the caller's space check fail for any
		// non-empty share.
		if (root == null) {
			return 0;
		}
		File file = new File(root);
		StatFs stat = new StatFs(file.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	private void startLoadingTask(SharedPreferences prefs) {
		new UpdateCheckTask(this, prefs).execute();
	}

	private void removeAdView() {
		// Only the last child of ads_layout is removed, and only when it is an ad view.
		try {
			LinearLayout frame = (LinearLayout) findViewById(R.id.ads_layout);
			View adView = frame.getChildAt(frame.getChildCount() - 1);
			if (AdManager.isAdView(adView)) {
				AdManager.destroyAdView(adView);
				frame.removeView(adView);
			}
		} catch (Throwable e) {

		}
	}

	/**
	 * Runnable held across the lock screen and matched to its result by workNumber.
	 */
	class PendingWork {
		public Runnable action;
		public int workNumber;
	}

	/**
	 * Ties the started ProgressService intent and connection to the service reference for the
	 * worker threads.
	 */
	static class ServiceBinding {
		public Intent intent;
		public ProgressService service;
		public ServiceConnection connection;
	}

	void openImageViewer(ArrayList<String>  files, int index, boolean isPublicImage, boolean slideshow) {
		// Starts the viewer with request code 1, then lets ThumbnailLoader 0 recycle bitmaps
		// outside the grid's visible positions.
		Intent intent = new Intent(this, ImageViewer.class);
		intent.putStringArrayListExtra("EXTRA_IMAGE_PATH_LIST", files);
		intent.putExtra("EXTRA_IMAGE_START_INDEX", index);
		intent.putExtra("EXTRA_IS_PUBLIC_IMAGE", isPublicImage);
		intent.putExtra("EXTRA_START_SLIDESHOW", slideshow);
		startActivityForResult(intent, 1);
		ThumbnailLoader.getInstance(0)
		.recycleOutOfRange(imageGrid.getFirstVisiblePosition(),
				imageGrid.getLastVisiblePosition(), false);
	}

	/**
	 * Per-bucket lists of folder thumbnails, one map per media type, keyed by bucket id.
	 */
	public static class BitmapCache {
		HashMap<Long, List<Bitmap>> imageBitmaps;
		HashMap<Long, List<Bitmap>> videoBitmaps;
		Activity activity;
		boolean running;

		public BitmapCache(Activity activity) {
			this.activity = activity;
			imageBitmaps =  new HashMap<Long, List<Bitmap>>();
			videoBitmaps = new HashMap<Long, List<Bitmap>>();
		}

		public void loadThumbnails(List<BaseEntry> folders,
				int mediaType, Handler handler, BaseFolderAdapter adapter) {
			// Each call starts its own minimum-priority thread that fills the cache and refreshes
			// the given adapter.
			Thread thread = new ThumbnailLoaderThread(this, mediaType, folders, handler, adapter);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}

		/**
		 * Removes the bucket's entry from the map for the given media type; an unknown bucket does
		 * nothing.
		 */
		public void releaseBitmaps(long bucketId, int mediaType) {
			if (mediaType == 0) {
				List<Bitmap> bitmaps = imageBitmaps.get(bucketId);
				if (bitmaps != null) {
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap bitmap = bitmaps.get(i);
						if (bitmap != null) {
							new WeakReference<Bitmap>(bitmap);
						}
					}
					imageBitmaps.remove(bucketId);
				}
			} else {
				List<Bitmap> bitmaps = videoBitmaps.get(bucketId);
				if (bitmaps != null) {
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap bitmap = bitmaps.get(i);
						if (bitmap != null) {
							new WeakReference<Bitmap>(bitmap);
						}
					}
					videoBitmaps.remove(bucketId);
				}
			}
		}

		/**
		 * Errors while walking either map are ignored, and both maps are cleared afterwards.
		 */
		public void releaseAll() {
			try {
				for (long folderId : imageBitmaps.keySet()) {
					List<Bitmap> bitmaps = imageBitmaps.get(folderId);
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap bitmap = bitmaps.get(i);
						if (bitmap != null) {
							new WeakReference<Bitmap>(bitmap);
						}
					}
				}
			} catch (Exception e) {

			}
			try {
				for (long folderId : videoBitmaps.keySet()) {
					List<Bitmap> bitmaps = videoBitmaps.get(folderId);
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap bitmap = bitmaps.get(i);
						if (bitmap != null) {
							new WeakReference<Bitmap>(bitmap);
						}
					}
				}
			} catch (Exception e) {

			}
			imageBitmaps.clear();
			videoBitmaps.clear();
		}
	}

}
