/*
 * Copies a list of media files into one target folder on a background thread. Each file goes to a
 * free name that findUniqueFile picks inside targetDir. Each successful copy is announced to the
 * media scanner. Progress and completion go back through activity.handler: a ProgressTick after
 * every item, then one CopyFinishedTask that dismisses the dialog and calls onCopyFinished. The
 * dialog is only touched from posted runnables, never directly from this thread.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.io.File;
import java.util.List;

class CopyFilesThread extends Thread {
    private final String targetDir;
    private final List items;
    private final ProgressDialog progress;
    private final int mediaType;
    private final CacheEntry folderInfo;

    final GalleryActivity activity;

    CopyFilesThread(GalleryActivity activity, String targetDir, List items,
            ProgressDialog progress, int mediaType, CacheEntry folderInfo) {
        this.activity = activity;
        this.targetDir = targetDir;
        this.items = items;
        this.progress = progress;
        this.mediaType = mediaType;
        this.folderInfo = folderInfo;
    }

    @Override
    public void run() {
        // With a null targetDir the thread does nothing at all, and posts neither ticks nor the
        // finish task.
        if (targetDir != null) {
            for (int i = 0; i < items.size(); i++) {
                // Every element must be a MediaItem, or the cast throws.
                final MediaItem item = (MediaItem) items.get(i);
                final File original = new File(item.path);
                // The requested path is targetDir + "/" + the source file name. For example,
                // /sd/Pics/a.jpg copied to /sd/New asks findUniqueFile about /sd/New/a.jpg.
                final File dstFile = GalleryActivity.findUniqueFile(targetDir + "/" + original.getName());
                if (MediaUtils.copyFile(original.getAbsolutePath(), dstFile.getAbsolutePath())) {
                    // The scan broadcast is sent only when copyFile reports success, so a failed
                    // copy leaves no media scanner entry.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + dstFile.getAbsolutePath())));
                }
                if (i < items.size()) {
                    // A tick is posted whether or not the copy succeeded. The dialog therefore
                    // counts items processed, not items copied.
                    activity.handler.post(new ProgressTick(this, progress));
                }
            }
            // Posted once after the loop. Because the handler runs posts in order, this lands
            // after every ProgressTick from the loop.
            activity.handler.post(new CopyFinishedTask(this, progress, mediaType, folderInfo));
        }
    }
}
