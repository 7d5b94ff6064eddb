/*
 * Gives the viewer's pager one inflated page per image path. Each page is tagged with its
 * position, wired to the viewer's tap and touch listeners, and filled by a PageLoadThread that
 * decodes off the UI thread. Destroyed pages have their image released, and pager state is neither
 * saved nor restored.
 */
package com.sp.smartgallery.free;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.sp.smartgallery.view.ImageViewTouch;

class ImageViewerAdapter extends PagerAdapter {

	final ImageViewer viewer;
	
	ImageViewerAdapter(final ImageViewer viewer) {
		this.viewer = viewer;
	}
	
	@Override
    public Object instantiateItem(View collection, final int position) {
		
        View pageLayout = viewer.getLayoutInflater().inflate(R.layout.image_viewer_item_layout, null);
        
        // The position tag lets PageChangeListener find this page with findViewWithTag.
        pageLayout.setTag(position);
        
        ImageViewTouch imageView = (ImageViewTouch) pageLayout.findViewById(R.id.image_viewer_item_imageview);
        imageView.setSingleTapListener(viewer.tapListener);
        imageView.setOnTouchListener(viewer.pagerTouchListener);
        
        // The page is added and returned before its bitmap is decoded. PageLoadedRunnable fills it
        // later on the viewer's handler.
        new PageLoadThread(this, position, pageLayout, imageView).start();

        ((ViewPager) collection).addView(pageLayout, 0);

        return pageLayout;
    }

    @Override
    public int getCount() {
        // Null imagePaths gives zero pages rather than an error.
        return (viewer.imagePaths != null ? viewer.imagePaths.size() : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return (view == object);
    }

    @Override
    public void destroyItem(View collection, int position, Object object) {
    	FrameLayout pageLayout = (FrameLayout) object;
        ImageViewTouch imageView = (ImageViewTouch) pageLayout.findViewById(R.id.image_viewer_item_imageview);
        // cleanClearImageView runs while the image is still set, and the clears after it drop the
        // references before the page leaves the pager.
        viewer.cleanClearImageView(imageView);

        imageView.setImageBitmap(null);
        imageView.setImageDrawable(null);

        ((ViewPager) collection).removeView(pageLayout);
    }

    @Override
    public void finishUpdate(View container) { }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) { }

    @Override
    public Parcelable saveState() {
        // Null means nothing is kept for a restore, and pages are rebuilt from imagePaths.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }
    
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
    	// Gives viewer.currentItemView its first page only. The pager sets its primary page before
    	// it reports onPageSelected, which must still find the page being left there.
    	if (viewer.currentItemView == null)
    		viewer.currentItemView = (View) object;
    }
    
}
