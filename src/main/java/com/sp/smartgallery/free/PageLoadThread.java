/*
 * Decodes one page's bitmap on a background thread through the viewer's loadRotatedBitmap. The
 * result, possibly null, is posted to the viewer's handler, where PageLoadedRunnable shows it or
 * the page's error layout.
 */
package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.view.View;

import com.sp.smartgallery.view.ImageViewTouch;

class PageLoadThread extends Thread {

    private final int position;
    private final View view;
    private final ImageViewTouch imageView;
    final ImageViewerAdapter adapter;

    PageLoadThread(final ImageViewerAdapter adapter, final int position, final View view, final ImageViewTouch imageView) {
        this.adapter = adapter;
        this.position = position;
        this.view = view;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        Bitmap bitmap = adapter.viewer.loadRotatedBitmap(adapter.viewer.imagePaths.get(position));
        adapter.viewer.handler.post(new PageLoadedRunnable(this, bitmap, view, imageView));
    }
}
