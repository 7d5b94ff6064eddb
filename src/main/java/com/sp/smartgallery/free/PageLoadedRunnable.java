package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.sp.smartgallery.view.ImageViewTouch;

/**
 * Applies a background load result on the handler thread.
 */
class PageLoadedRunnable implements Runnable {

    private final Bitmap bitmap;
    private final View view;
    private final ImageViewTouch imageView;
    final PageLoadThread loader;

    PageLoadedRunnable(final PageLoadThread loader, final Bitmap bitmap, final View view, final ImageViewTouch imageView) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.view = view;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            // This check reads the path at startIndex, not the page's own position. Public paths
            // keep their extension, private names end in "a" + extension.
            String path = loader.adapter.viewer.imagePaths.get(loader.adapter.viewer.startIndex);
            if ((loader.adapter.viewer.isPublic ? MediaUtils.getLowerExtension(path) : MediaUtils.getLowerSuffix(path)).equals("gif")
                    && imageView.getGifState() == 1){
                // a GIF that is already playing keeps its current image
            }else {
            	imageView.displayBitmap(bitmap, true, null, 5);
            }
        }else { 
            // A visible error layout is the signal PageReadyChecker waits for before releasing
            // memory and reloading.
            LinearLayout errorImageLayout = (LinearLayout) view.findViewById(R.id.image_load_error_layout);
            errorImageLayout.setVisibility(View.VISIBLE);      	
        }
    }
}
