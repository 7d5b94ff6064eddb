/*
 * Does a move on a background thread. With toPrivate false it moves the items into a regular
 * folder through moveItemsToFolder. With toPrivate true it moves them into a private bucket
 * through updatePrivateBucket. Either way it finishes by posting a FileOperationFinishedTask to
 * activity.handler, which dismisses the dialog and calls onMoveFinished on the UI thread.
 */
package com.sp.smartgallery.free;

import android.app.ProgressDialog;

import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

class FileOperationThread extends Thread {
    private final boolean toPrivate;
    private final int mediaType;
    private final List items;
    private final String folderPath;
    /**
     * In the regular branch, folderId is only used to look up the target directory when folderPath
     * is null. In the private branch it is the private bucket id.
     */
    private final long folderId;
    private final ProgressDialog progress;
    private final CacheEntry folderInfo;

    final GalleryActivity activity;

    FileOperationThread(GalleryActivity activity, boolean toPrivate,
            int mediaType, List items, String folderPath, long folderId,
            ProgressDialog progress, CacheEntry folderInfo) {
        this.activity = activity;
        this.toPrivate = toPrivate;
        this.mediaType = mediaType;
        this.items = items;
        this.folderPath = folderPath;
        this.folderId = folderId;
        this.progress = progress;
        this.folderInfo = folderInfo;
    }

    @Override
    public void run() {
        if (!toPrivate) {
            // An explicit folderPath wins; only when it is null is the target folder looked up
            // from mediaType and folderId.
            final String targetDir = (folderPath != null) ? folderPath : activity.getBucketDirectory(mediaType, folderId);
            activity.moveItemsToFolder(mediaType, items, targetDir);
        }
        else {
            // folderPath is ignored here; only mediaType and folderId decide where the items land.
            activity.updatePrivateBucket(mediaType, items, folderId);
        }
        // Posted in both branches, so the progress dialog is closed whichever way the move went.
        activity.handler.post(new FileOperationFinishedTask(this, toPrivate, progress, mediaType, folderInfo));
    }
}
