/*
 * Copies each selected item's privately stored file into one temporary folder on a background
 * thread, reporting progress and completion through the given handler. The loop copies item by
 * item and appends each successful destination path to the caller's copiedPaths list. It posts a
 * ProgressUpdateRunnable that reads progressBar back on the handler's thread. Setting cancelled
 * stops the loop before the next item. The finish callback is read only after the loop ends, and
 * is posted only when the run was not cancelled.
 */
package com.sp.smartgallery.free;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.io.File;
import java.util.List;

class FileCopyThread extends Thread {
    private Handler handler;
    private List<BaseEntry> sourceItems;
    private List<String> copiedPaths;
    private final Context context;
    ProgressBar progressBar;
    public boolean cancelled;
    private Runnable onFinished;

    public FileCopyThread(Handler handler, List sourceItems,
            List copiedPaths, ProgressBar progressBar, Context context) {
        super();
        this.context = context;
        this.handler = handler;
        this.sourceItems = sourceItems;
        this.copiedPaths = copiedPaths;
        this.progressBar = progressBar;
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        // The storage root is resolved from the first item's path alone, so every copy goes into a
        // single temp folder under that root.
        MediaItem sampleItem = (MediaItem) sourceItems.get(0);
        String storagePath = StorageUtils.getStoragePath(context,
                sampleItem.path);
        File dstDir = new File(storagePath + "/"
                + "/.smartgallery_temp");
        dstDir.mkdirs();

        for (int i = 0; i < sourceItems.size(); i++) {
            if (cancelled) {
                break;
            }

            MediaItem item = (MediaItem) sourceItems.get(i);
            File src = new File(item.privatePath);
            File dst = null;
            File dstFile = new File(item.path);

            // The destination keeps only the file name of the item's public path, placed directly
            // under the temp folder.
            dst = new File(dstDir.getAbsolutePath() + "/" + dstFile.getName());

            if (MediaUtils.copyFile(src.getAbsolutePath(), dst.getAbsolutePath())) {
                copiedPaths.add(dst.getAbsolutePath());
            }

            // Posted after every item, whether or not the copy succeeded.
            handler.post(new ProgressUpdateRunnable(this, i));
        }

        if (!cancelled) {
            if (onFinished != null) {
                handler.post(onFinished);
            }
        }
    }
}
