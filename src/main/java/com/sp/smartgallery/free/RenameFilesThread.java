/*
 * Repoints the media store after a folder has been renamed on disk. It runs on a background
 * thread. For each item of the bucket that now exists under newDir, it rewrites the DATA path by
 * _id and moves the cached thumbnail to the key of the new path. When done it posts a
 * RenameFinishedTask to the activity's handler.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.io.File;
import java.util.List;

class RenameFilesThread extends Thread {
    private final long bucketId;
    private final File newDir;
    private final int position;
    private final ProgressDialog progress;

    final RenameFolderListener listener;

    RenameFilesThread(RenameFolderListener listener, long bucketId, File newDir,
            int position, ProgressDialog progress) {
        this.listener = listener;
        this.bucketId = bucketId;
        this.newDir = newDir;
        this.position = position;
        this.progress = progress;
    }

    @Override
    public void run() {
        // The lookup is by bucketId, so it returns the media store rows that still hold the old
        // paths.
        final List<BaseEntry> items = position == 0
                ? GalleryActivity.loadImagesInFolder(listener.activity, bucketId)
                : GalleryActivity.loadVideosInFolder(listener.activity, bucketId);
        // point the media store entries and thumbnails at the renamed folder
        for (int i = 0; i < items.size(); i++) {
            final MediaItem item = (MediaItem) items.get(i);
            // Entries without a path are skipped.
            if (item.path != null) {
                final File original = new File(item.path);
                // Only the file name is kept. For example, /sd/Old/a.jpg with newDir /sd/New gives
                // /sd/New/a.jpg.
                final String dstPath = newDir.getAbsolutePath() + "/" + original.getName();
                final File destination = new File(dstPath);
                // Rows whose file does not exist under the new folder keep their old path and
                // thumbnail.
                if (destination.exists()) {
                    final ContentValues values = new ContentValues();
                    if (position == 0) {
                        values.put(MediaStore.Images.Media.DATA, dstPath);
                        // The "_id=" selection matches the one row for this item, in the images or
                        // video table chosen by position.
                        listener.activity.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values, "_id=" + item.id, null);
                    }
                    else {
                        values.put(MediaStore.Video.Media.DATA, dstPath);
                        listener.activity.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                values, "_id=" + item.id, null);
                    }
                    // The thumbnail file name is built from path and id. The old file must be
                    // renamed, or the new path would have no cached thumbnail.
                    final File thumb = new File(GalleryActivity.getThumbnailPath(item.path, item.id));
                    if (thumb.exists()) {
                        thumb.renameTo(new File(GalleryActivity.getThumbnailPath(dstPath, item.id)));
                    }
                }
            }
        }
        // Posted once after every row has been handled, so the dialog closes only when all updates
        // are done.
        listener.activity.handler.post(new RenameFinishedTask(this, progress, position));
    }
}
