/*
 * Moves media items into private storage on a background thread, one at a time. For each item with
 * a path it ensures a thumbnail source, moves the file, records it in a private table of
 * GalleryDatabase and deletes its media row. When a later step fails, the earlier steps are undone
 * and an error code is added. After the loop, the result, the optional finish callback and the
 * service stop are posted to the handler in that order. Clearing running from another thread stops
 * the loop before the next item.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Handler;

import com.sp.smartgallery.free.database.GalleryDatabase;
import com.sp.smartgallery.free.cache.MediaItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

class MediaLockThread extends Thread {
    private final Activity activity;
    private final List items;
    private final int mediaType;
    private final boolean thumbnailCacheEnabled;
    private final Handler handler;
    private final Runnable onFinished;
    private final ProgressDialog progressDialog;
    private final GalleryActivity.ServiceBinding serviceBinding;
    /**
     * Declared volatile so a write from another thread is seen by the loop condition.
     */
    public volatile boolean running;

    MediaLockThread(Activity activity, List items, int mediaType,
            boolean thumbnailCacheEnabled, Handler handler, Runnable onFinished,
            ProgressDialog progressDialog, GalleryActivity.ServiceBinding serviceBinding) {
        super();
        this.running = true;
        this.activity = activity;
        this.items = items;
        this.mediaType = mediaType;
        this.thumbnailCacheEnabled = thumbnailCacheEnabled;
        this.handler = handler;
        this.onFinished = onFinished;
        this.progressDialog = progressDialog;
        this.serviceBinding = serviceBinding;
    }

    @Override
    public void run() {
        int successCount = 0;
        boolean openSdCardIssue = false;
        HashSet errors = new HashSet();
        GalleryDatabase database = new GalleryDatabase(activity);
        long time = System.currentTimeMillis();
        String baseMsg = activity.getString(R.string.dialog_msg_locking);
        String periods = "";

        for (int i = 0; i < items.size() && running; i++) {
            MediaItem item = (MediaItem) items.get(i);
            // Items without a path are skipped and are not counted as successes.
            if (item.path == null) {
                continue;
            }

            File thumb = new File(GalleryActivity.getItemThumbnailPath(item));

            // When no thumbnail file exists, thumb becomes null. After a successful lock, a new
            // thumbnail is then saved rather than the existing file renamed.
            if (!thumb.exists()) {
                if (item.thumbnail == null) {
                    Bitmap bmp = GalleryActivity.loadThumbnail(activity, mediaType, item, thumbnailCacheEnabled);
                    WeakReference weakRef = new WeakReference(bmp);
                    item.thumbnail = (Bitmap) weakRef.get();
                }

                thumb = null;
            }

            boolean ret = GalleryActivity.moveToPrivateStorage(activity, mediaType, item);
            if (!ret) {
                // Error 107 marks a failed move. Once the SD card check has returned true, it is
                // not run again for later failures.
                errors.add(107);

                if (!openSdCardIssue) {
                    openSdCardIssue = MediaUtils.isKitKatSdCardIssue(activity,
                            item.path);
                }
            } else {
                ret = GalleryActivity.insertPrivateRecord(mediaType, item, database);
                if (!ret) {
                    // Roll back the file move
                    File lockedFile = new File(item.privatePath);
                    lockedFile.renameTo(new File(item.path));

                    errors.add(109);
                } else {
                    ret = GalleryActivity.deleteMediaRow(activity, mediaType, item,
                            database);

                    if (!ret) {
                        // Roll back the file move and the inserted record
                        File lockedFile = new File(item.privatePath);
                        lockedFile.renameTo(new File(item.path));

                        // Image rows are matched by new filename, video rows by the escaped
                        // original path.
                        if (mediaType == 0) {
                            database.deleteRows(
                                    "private_image",
                                    "new_filename='"
                                            + item.newFilename + "'", null);
                        } else {
                            database.deleteRows(
                                    "private_video",
                                    "original_path="
                                            + DatabaseUtils.sqlEscapeString(item.path), null);
                        }

                        errors.add(110);
                    } else {
                        if (thumb != null) {
                            GalleryActivity.renameThumbnailFile(mediaType, thumb, item);
                        } else {
                            GalleryActivity.saveThumbnailFile(mediaType, item);
                        }

                        // The bitmap reference is dropped once its thumbnail file has been
                        // written.
                        if (item.thumbnail != null) {
                            item.thumbnail = null;
                        }

                        successCount++;

                        // Progress is i + 1, the position of the item just locked, so failed or
                        // skipped items leave gaps. If item 2 of 5 fails, progress goes 1, then 3.
                        handler.post(new LockProgressRunnable(this,
                                progressDialog, i + 1, serviceBinding));

                        // Once at least 200 ms have passed since the last tick, a dot is added to
                        // periods. The string resets to empty after it reaches 16 dots.
                        if (System.currentTimeMillis() - time > 200) {
                            time = System.currentTimeMillis();
                            if (periods.length() > 15) {
                                periods = "";
                            } else {
                                periods = periods + ".";
                            }
                        }
                    }
                }
            }
        }

        database.close();
        // Posted to the same handler, these run in posting order: result display, then onFinished,
        // then unbinding and stopping the service.
        handler.post(new LockResultRunnable(this, activity, progressDialog,
                items, successCount, errors, openSdCardIssue));

        if (onFinished != null) {
            handler.post(onFinished);
        }

        handler.post(new LockServiceStopRunnable(this, activity,
                serviceBinding));
    }
}
