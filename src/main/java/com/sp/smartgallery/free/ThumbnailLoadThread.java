package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sp.smartgallery.free.cache.MediaItem;

import java.io.File;

/**
 * Loads one thumbnail in the background and posts it to the handler.
 */
class ThumbnailLoadThread extends Thread {

    private final ImageView imageView;
    private final int position;
    final ImageViewer.ThumbnailAdapter loadTask;

    ThumbnailLoadThread(final ImageViewer.ThumbnailAdapter loadTask, final int position, final ImageView imageView) {
        this.loadTask = loadTask;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // Positions past the end of imagePaths are skipped and nothing is posted.
        if (position < loadTask.viewer.imagePaths.size()) {
            MediaItem i = new MediaItem();
            i.path = loadTask.viewer.imagePaths.get(position);
            
            Bitmap b = null;
            // Public items need a media id looked up from the path. With a null path the bitmap
            // stays null.
            if (loadTask.isPublic) {
                if (i.path != null) {
                    i.id = MediaUtils.findMediaIdByPath(loadTask.activity, i.path);
                    b = GalleryActivity.loadThumbnail(loadTask.activity, 0, i, false, false);
                }
            } else {
                if (i.path != null){
                	File f = new File(i.path);
                    i.newFilename = f.getName();
                }
                // Private thumbnails are loaded by newFilename. newFilename is left unset when the path
                // is null.
                b = GalleryActivity.decodeSavedThumbnail(0, i);
            }

            // A delay of 0 puts this on the handler queue like a plain post.
            loadTask.viewer.handler.postDelayed(new ThumbnailShowRunnable(this, b, imageView), 0);
            
        }
    }
}
