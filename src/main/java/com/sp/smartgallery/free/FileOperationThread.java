package com.sp.smartgallery.free;

import android.app.ProgressDialog;

import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

/**
 * Background worker that either moves items into a folder or updates a private bucket, then hands
 * completion back through the activity's handler.
 */
class FileOperationThread extends Thread {
    private final boolean toPrivate;
    private final int position;
    private final List items;
    private final String folderPath;
    private final long folderId;
    private final ProgressDialog progress;
    private final CacheEntry callback;

    final GalleryActivity activity;

    FileOperationThread(GalleryActivity activityParam, boolean toPrivateParam,
            int positionParam, List itemsParam, String folderPathParam, long folderIdParam,
            ProgressDialog progressParam, CacheEntry callbackParam) {
        activity = activityParam;
        toPrivate = toPrivateParam;
        position = positionParam;
        items = itemsParam;
        folderPath = folderPathParam;
        folderId = folderIdParam;
        progress = progressParam;
        callback = callbackParam;
    }

    @Override
    public void run() {
        if (!toPrivate) {
            // An explicit folderPath wins; only when it is null is the target folder looked up
            // from position and folderId.
            final String targetDir = (folderPath != null) ? folderPath : activity.getBucketDirectory(position, folderId);
            activity.moveItemsToFolder(position, items, targetDir);
        }
        else {
            activity.updatePrivateBucket(position, items, folderId);
        }
        // Completion is posted rather than run here, so the dialog dismissal and refresh happen on
        // the activity's handler and not on this worker thread.
        activity.handler.post(new FileOperationFinishedTask(this, toPrivate, progress, position, callback));
    }
}
