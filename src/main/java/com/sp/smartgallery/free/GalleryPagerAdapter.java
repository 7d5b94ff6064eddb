/*
 * Supplies the two pages of the gallery pager, images at position 0 and videos otherwise, each
 * inflated from the same layout. Creating a page stores it and its grid on the activity. It then
 * loads the folder list or reopens the folder recorded in activity.savedState, restores the grid
 * position, and binds the title icon and click listeners for that section.
 */
package com.sp.smartgallery.free;

import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

class GalleryPagerAdapter extends PagerAdapter {
	
	final GalleryActivity activity;
	
	GalleryPagerAdapter(final GalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// Fixed at two, so positions other than 0 fall into the video branch.
		return 2;
	}
	
	@Override
	public Object instantiateItem(final View pager, final int position) {
		View page = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.gallery_media_main, null);
		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// When the no-title-bar preference is on (default false), the page's title layout is
		// hidden.
		if (sharedPreferences.getBoolean(activity.getString(R.string.pref_key_no_gallery_title_bar), false))
			page.findViewById(R.id.gallery_title_layout).setVisibility(View.GONE);
		
		if (position == 0) {
			activity.imagePage = page;
			activity.imageGrid = (GridView) page.findViewById(R.id.gallery_gridview);
			
			if (activity.savedState == null)
				activity.loadFolders(0, activity.folderViewType);
			else {
				// True means the section was showing its folder list; false means a single folder
				// was open and is reopened by its id and privacy flag.
				if (activity.savedState.getBoolean("BUNDLE_IS_FOLDER_MODE_IMAGE"))
					activity.loadFolders(0, activity.folderViewType);
				else {
					// openFolder runs before the folder list index is restored from the bundle.
					activity.openFolder(0, activity.savedState.getLong("BUNDLE_IMAGE_FOLDER_ID"), activity.savedState.getBoolean("BUNDLE_IS_PRIVATE_FOLDER_IMAGE"));
					activity.imageFolderListIndex = activity.savedState.getInt("BUNDLE_IMAGE_FOLDER_LIST_INDEX");
				}
				// The grid position is restored in both cases, after the load or open call.
				activity.imageGrid.setSelection(activity.savedState.getInt("BUNDLE_IMAGE_LIST_INDEX"));
			}
			
			activity.updateTitleIcon(0);
			activity.bindClickListeners(0);
		} else {
			activity.videoPage = page;
			activity.videoGrid = (GridView) page.findViewById(R.id.gallery_gridview);
			
			if (activity.savedState == null)
				activity.loadFolders(1, activity.folderViewType);
			else {
				if (activity.savedState.getBoolean("BUNDLE_IS_FOLDER_MODE_VIDEO"))
					activity.loadFolders(1, activity.folderViewType);
				else {
					activity.openFolder(1, activity.savedState.getLong("BUNDLE_VIDEO_FOLDER_ID"), activity.savedState.getBoolean("BUNDLE_IS_PRIVATE_FOLDER_VIDEO"));
					activity.videoFolderListIndex = activity.savedState.getInt("BUNDLE_VIDEO_FOLDER_LIST_INDEX");
				}
				activity.videoGrid.setSelection(activity.savedState.getInt("BUNDLE_VIDEO_LIST_INDEX"));
			}
			
			activity.updateTitleIcon(1);
			activity.bindClickListeners(1);
		}
		
		// With both runningLock and resumeLockCheck true, the new page's grid is created
		// INVISIBLE.
		if (activity.runningLock && activity.resumeLockCheck)
			page.findViewById(R.id.gallery_gridview).setVisibility(View.INVISIBLE);
		((ViewPager) pager).addView(page, 0);
		return page;
	}
	
	@Override
	public void destroyItem(final View pager, final int position, final Object view) {
		((ViewPager) pager).removeView((View) view);	
	}
	
	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}
	
	@Override
	public Parcelable saveState() {
		// Returning null here, with an empty restoreState, means the adapter keeps no pager state;
		// page content is rebuilt from activity.savedState instead.
		return null;
	}
	
	@Override
	public void restoreState(final Parcelable state, final ClassLoader loader) {}
	
	@Override
	public void startUpdate(final View view) {}
	
	@Override
	public void finishUpdate(final View view) {}
}
