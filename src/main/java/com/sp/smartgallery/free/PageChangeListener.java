/*
 * Handles page changes in the viewer's pager. It records the new index and path, syncs the title
 * and thumbnail strip, and fades the new page in during an animated slideshow. It stops GIFs on
 * other pages, starts one on the new page, and posts a PageReadyChecker. When scrolling settles,
 * the page that was left is zoomed back to scale 1.
 */
package com.sp.smartgallery.free;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sp.smartgallery.view.ImageViewTouch;

import java.io.File;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final ImageViewer viewer;

    PageChangeListener(final ImageViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions past the path list are ignored entirely, including the reset of
        // pageChangeFromThumbnail.
        if (position < viewer.imagePaths.size()) {
        	
            viewer.startIndex = position;
            // currentImagePath is static, so it is shared by every viewer instance.
            ImageViewer.currentImagePath = viewer.imagePaths.get(viewer.startIndex);

            viewer.updateTitleText();

            // pageChangeFromThumbnail is true only when the change came from a thumbnail click. In that case
            // the strip is already on this item and is not set again.
            if (!viewer.pageChangeFromThumbnail) {
                viewer.thumbnailGallery.setSelection(position);
            }

            viewer.pageChangeFromThumbnail = false;

            viewer.previousItemView = viewer.currentItemView;
            // The page may not be instantiated yet, so currentItemView can be null here. Later
            // steps check for that, and PageReadyChecker waits for the view.
            viewer.currentItemView = viewer.viewPager.findViewWithTag(position);

            // The view is hidden, given a one-second fade-in and shown again, so it fades in from
            // nothing.
            if (viewer.slideshowRunning && viewer.slideshowAnimation && viewer.currentItemView != null) {
            	viewer.currentItemView.setVisibility(View.GONE);
            	final Animation fadeInAnim = AnimationUtils.loadAnimation(viewer, android.R.anim.fade_in);
            	viewer.currentItemView.setAnimation(fadeInAnim);
            	fadeInAnim.setDuration(1000);
                fadeInAnim.start();
                viewer.currentItemView.setVisibility(View.VISIBLE);
            }

            // Each other attached page stops its GIF when getGifState reports 1, because the pager
            // keeps neighbouring pages attached.
            for (int i = 0; i < viewer.viewPager.getChildCount(); i++) {
                final View itemView = viewer.viewPager.getChildAt(i);
                if (itemView != viewer.currentItemView) {
                    ImageViewTouch imageView = (ImageViewTouch) itemView.findViewById(R.id.image_viewer_item_imageview);

                    if (imageView.getGifState() == 1){
                    	imageView.stopGifAnimation();
                    }
                }
            }

            if (viewer.currentItemView != null) {
                ImageViewTouch imageView = (ImageViewTouch) viewer.currentItemView.findViewById(R.id.image_viewer_item_imageview);

                if (imageView != null) {
                	
                	// Public paths carry a real extension, while private names are tested by
                	// suffix. The file is set from position, which equals startIndex here.
                	if (viewer.isPublic) {
                    	if (MediaUtils.getLowerExtension(viewer.imagePaths.get(viewer.startIndex)).equals("gif")) {
                    		imageView.setFile(new File(viewer.imagePaths.get(position)));
                    		imageView.startGifAnimation();
                        }
                    } else {
                        if (MediaUtils.getLowerSuffix(viewer.imagePaths.get(viewer.startIndex)).equals("gif")) {
                        	imageView.setFile(new File(viewer.imagePaths.get(position)));
                        	imageView.startGifAnimation();
                        }
                    }
                }
            }

            // Posted rather than run directly, so the check runs after this callback has returned.
            viewer.handler.post(new PageReadyChecker(this, position));
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    	// Only the idle state acts, so the zoom reset waits until the swipe has finished.
    	if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (viewer.previousItemView != null) {
                ImageViewTouch imageView = (ImageViewTouch) viewer.previousItemView.findViewById(R.id.image_viewer_item_imageview);
                if (imageView != null && imageView.getScale() != 1.0f) {
                	imageView.zoomTo(1.0f, 1.0f);
                }
            }
        }
    }
}
