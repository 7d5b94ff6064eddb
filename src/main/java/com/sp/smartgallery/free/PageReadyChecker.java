/*
 * Polls every 200 ms on the viewer's handler until the selected page shows an image or its error
 * layout. When the error layout is showing, it disables the pager, clears the images of attached
 * pages, requests garbage collection and starts a ReloadPageThread to decode the page again.
 * ReloadPageRunnable enables the pager once more.
 */
package com.sp.smartgallery.free;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sp.smartgallery.view.ImageViewTouch;

class PageReadyChecker implements Runnable {

	private final int position;
    final PageChangeListener listener;
    
    PageReadyChecker(PageChangeListener listener, final int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
    	
        // A checker of a page that is no longer selected stops, so it never reloads its position
        // into another page's view.
        if (listener.viewer.viewPager.getCurrentItem() != position) {
            return;
        }
        // Reads viewer.currentItemView at run time, not the view that was current when this
        // checker was posted. A page not yet instantiated is checked again later.
        if (listener.viewer.currentItemView == null) {
            listener.viewer.handler.postDelayed(this, 200);
        } else {

            ImageViewTouch imageView = (ImageViewTouch) listener.viewer.currentItemView.findViewById(R.id.image_viewer_item_imageview);
            LinearLayout errorImageLayout = (LinearLayout) listener.viewer.currentItemView.findViewById(R.id.image_load_error_layout);
            
            // A page that already has a drawable needs nothing, and polling ends here.
            if (imageView.getDrawable() == null) {
                if (errorImageLayout.getVisibility() != View.VISIBLE) {// try to check for empty image later 
                	listener.viewer.handler.postDelayed(this, 200);
                } else if (errorImageLayout.getVisibility() == View.VISIBLE) {
                	
                	// Disabled here and enabled again only in ReloadPageRunnable, after the reload
                	// finishes, whether or not it succeeded.
                	listener.viewer.viewPager.setEnabled(false);

                    errorImageLayout.setVisibility(View.GONE);

                    // Looks at the first three children at most. Each page that had a drawable
                    // gets its image released and its error layout shown.
                    for (int i = 0; i < 3; i++) {
                        FrameLayout pageLayout = (FrameLayout) listener.viewer.viewPager.getChildAt(i);
                        
                        if (pageLayout != null) {
                        	ImageViewTouch pageImageView = (ImageViewTouch) pageLayout.findViewById(R.id.image_viewer_item_imageview);
                        	Drawable drawable = pageImageView.getDrawable();
                        	pageImageView.setImageBitmap(null);
                            pageImageView.setImageDrawable(null);
                            if (drawable != null) {
                            	listener.viewer.cleanClearImageView(pageImageView);
                            	LinearLayout pageErrorLayout = (LinearLayout) pageLayout.findViewById(R.id.image_load_error_layout);
                                pageErrorLayout.setVisibility(View.VISIBLE);
                            }
                            
                        }
                    }

                    // Asks the runtime to collect the released bitmaps before the page is decoded
                    // again.
                    System.gc();
                    
                    new ReloadPageThread(this, position, errorImageLayout, imageView).start();

                    return;
                }
            }
        }
    }
}
