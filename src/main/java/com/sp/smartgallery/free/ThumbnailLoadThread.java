/*
 * Loads one thumbnail-strip image off the UI thread and posts it to ThumbnailShowRunnable. A
 * public item is found by media id from its path and loaded with GalleryActivity.loadThumbnail. A
 * private item is decoded from a saved thumbnail named after the file.
 */
package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sp.smartgallery.free.cache.MediaItem;

import java.io.File;

class ThumbnailLoadThread extends Thread {

    private final ImageView imageView;
    private final int position;
    final ImageViewer.ThumbnailAdapter adapter;

    ThumbnailLoadThread(final ImageViewer.ThumbnailAdapter adapter, final int position, final ImageView imageView) {
        this.adapter = adapter;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // A position past the path list posts nothing and leaves the view as it is.
        if (position < adapter.viewer.imagePaths.size()) {
            MediaItem item = new MediaItem();
            item.path = adapter.viewer.imagePaths.get(position);
            
            Bitmap bitmap = null;
            if (adapter.isPublic) {
                if (item.path != null) {
                    item.id = MediaUtils.findMediaIdByPath(adapter.activity, item.path);
                    bitmap = GalleryActivity.loadThumbnail(adapter.activity, 0, item, false, false);
                }
            } else {
                if (item.path != null){
                    item.newFilename = new File(item.path).getName();
                }
                // Private thumbnails are loaded by newFilename. newFilename is left unset when the path
                // is null.
                bitmap = GalleryActivity.decodeSavedThumbnail(0, item);
            }

            // A zero delay still queues the result on the handler, so the view is touched only on
            // that handler's thread.
            adapter.viewer.handler.postDelayed(new ThumbnailShowRunnable(this, bitmap, imageView), 0);
            
        }
    }
}
