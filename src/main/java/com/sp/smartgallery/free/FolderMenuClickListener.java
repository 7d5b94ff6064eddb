/*
 * The chosen menu entry is matched by comparing its label with string resources, not by index.
 * Most branches load the folder's items through GalleryActivity's static loaders and open a
 * dialog. For a private folder, publish, delete, move, rename and share are wrapped in a task
 * Runnable instead. That task is posted to activity.handler at once when runningLock is set.
 * Otherwise it is parked in activity.pendingWork and LockScreen is started for result. Hide, copy
 * and details never go through the lock screen.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;
import com.sp.smartgallery.locktype.LockScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Handles the folder context menu. position 0 means images and any other value means videos.
 * folder.bucketId carries the bucket id. folder.isPrivate true marks a private folder: its items
 * come from loadPrivateImages or loadPrivateVideos, and most actions on it wait for the lock
 * screen unless runningLock is set.
 */
class FolderMenuClickListener implements DialogInterface.OnClickListener {
    /**
     * Shared with the task classes, which reach the activity through parent.activity.
     */
    final GalleryActivity activity;
    /**
     * The menu labels in the order shown. onClick indexes it with which, so it must match the
     * dialog's item list.
     */
    private final List items;
    /**
     * Passed as position or mediaType to every GalleryActivity call here: 0 picks the image
     * loaders and any other value picks the video loaders.
     */
    private final int position;
    private final CacheEntry folder;

    FolderMenuClickListener(GalleryActivity activity, List items, int position, CacheEntry folder) {
        this.activity = activity;
        this.items = items;
        this.position = position;
        this.folder = folder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Because labels are compared as strings, reordering the menu needs no change here. A
        // label that matches no branch does nothing.
        final String item = (String) items.get(which);
        if (item.equals(activity.getString(R.string.folder_menu_publish))) {
            // Publishing always works on private items, so the task is built first and only then
            // either run or deferred.
            PublishTask t = new PublishTask(this, position, folder);
            // run right away if already unlocked, otherwise after the lock screen
            if (activity.runningLock) {
                activity.handler.post(t);
            }
            else {
                // A new PendingWork replaces whatever was parked before, so only the most recent
                // deferred action is kept.
                activity.pendingWork = activity.new PendingWork();
                // A number from 0 to 999 is stored with the action and sent to LockScreen as
                // EXTRA_UNLOCK_WORK_NUMBER, linking that unlock request to this action.
                activity.pendingWork.workNumber = new Random().nextInt(1000);
                activity.pendingWork.action = t;
                Intent intent = new Intent(activity, LockScreen.class);
                intent.putExtra("EXTRA_UNLOCK_WORK_TYPE", 1);
                intent.putExtra("EXTRA_UNLOCK_WORK_NUMBER", activity.pendingWork.workNumber);
                // pendingWork must be filled in before the lock screen starts. Request code 3 and
                // work type 1 are the same in every deferred branch of this method.
                activity.startActivityForResult(intent, 3);
                // Passing 0 and 0 turns off the transition animation to the lock screen.
                activity.overridePendingTransition(0, 0);
            }
        }
        else if (item.equals(activity.getString(R.string.folder_menu_hidden))) {
            List<BaseEntry> itemsList;
            // Hiding always reads the folder's regular items, whatever folder.isPrivate is. The
            // chooser then picks where they go.
            if (position == 0) {
                itemsList = GalleryActivity.loadImagesInFolder(activity, folder.bucketId);
            }
            else {
                itemsList = GalleryActivity.loadVideosInFolder(activity, folder.bucketId);
            }
            // The chooser also gets the handler, the thumbnail cache flag and a refresh task built
            // for this media type.
            GalleryActivity.showFolderChooser(activity, position, itemsList, activity.handler,
                    activity.thumbnailCacheEnabled, activity.createRefreshTask(position), null);
        }
        else if (item.equals(activity.getString(R.string.folder_menu_delete))) {
            // A regular folder is confirmed here directly with DeleteFolderConfirmListener. A
            // private folder gets the same kind of dialog, but only from DeleteConfirmTask after
            // the lock check.
            if (!folder.isPrivate) {
                new AlertDialog.Builder(activity)
                .setTitle(folder.name)
                .setMessage(R.string.dialog_msg_folder_delete)
                .setPositiveButton(R.string.dialog_ok, new DeleteFolderConfirmListener(this, position, folder))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
            }
            else {
                // The dialog is built inside the task and not here, so it appears only once the
                // folder is unlocked.
                DeleteConfirmTask t = new DeleteConfirmTask(this, folder, position);
                if (activity.runningLock) {
                    activity.handler.post(t);
                }
                else {
                    activity.pendingWork = activity.new PendingWork();
                    activity.pendingWork.workNumber = new Random().nextInt(1000);
                    activity.pendingWork.action = t;
                    Intent intent = new Intent(activity, LockScreen.class);
                    intent.putExtra("EXTRA_UNLOCK_WORK_TYPE", 1);
                    intent.putExtra("EXTRA_UNLOCK_WORK_NUMBER", activity.pendingWork.workNumber);
                    activity.startActivityForResult(intent, 3);
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
        else if (item.equals(activity.getString(R.string.folder_menu_move))) {
            // For a regular folder, showMoveDialog receives its media store items and isPrivate
            // false.
            if (!folder.isPrivate) {
                List<BaseEntry> itemsList;
                if (position == 0) {
                    itemsList = GalleryActivity.loadImagesInFolder(activity, folder.bucketId);
                }
                else {
                    itemsList = GalleryActivity.loadVideosInFolder(activity, folder.bucketId);
                }
                // folder.isPrivate is false on this branch. MoveTask passes true for the private
                // case.
                activity.showMoveDialog(position, itemsList, folder.isPrivate);
            }
            else {
                // MoveTask loads the private items only when it runs, so nothing private is read
                // before unlocking.
                MoveTask t = new MoveTask(this, position, folder);
                if (activity.runningLock) {
                    activity.handler.post(t);
                }
                else {
                    activity.pendingWork = activity.new PendingWork();
                    activity.pendingWork.workNumber = new Random().nextInt(1000);
                    activity.pendingWork.action = t;
                    Intent intent = new Intent(activity, LockScreen.class);
                    intent.putExtra("EXTRA_UNLOCK_WORK_TYPE", 1);
                    intent.putExtra("EXTRA_UNLOCK_WORK_NUMBER", activity.pendingWork.workNumber);
                    activity.startActivityForResult(intent, 3);
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
        else if (item.equals(activity.getString(R.string.folder_menu_copy))) {
            // An empty folder still opens the copy dialog, with an empty list.
            List<BaseEntry> itemsList;
            // Copy never waits for the lock screen. folder.isPrivate only decides whether regular or
            // private items are loaded.
            if (!folder.isPrivate) {
                if (position == 0) {
                    itemsList = GalleryActivity.loadImagesInFolder(activity, folder.bucketId);
                }
                else {
                    itemsList = GalleryActivity.loadVideosInFolder(activity, folder.bucketId);
                }
            }
            else {
                if (position == 0) {
                    itemsList = GalleryActivity.loadPrivateImages(activity, folder.bucketId);
                }
                else {
                    itemsList = GalleryActivity.loadPrivateVideos(activity, folder.bucketId);
                }
            }
            activity.showCopyDialog(position, itemsList);
        }
        else if (item.equals(activity.getString(R.string.folder_menu_rename))) {
            // For a regular folder the rename dialog opens at once. For a private one RenameTask
            // opens it after the lock check, with the same arguments.
            if (!folder.isPrivate) {
                activity.showRenameFolderDialog(position, folder.isPrivate, folder.bucketId, folder.name);
            }
            else {
                RenameTask t = new RenameTask(this, position, folder);
                if (activity.runningLock) {
                    activity.handler.post(t);
                }
                else {
                    activity.pendingWork = activity.new PendingWork();
                    activity.pendingWork.workNumber = new Random().nextInt(1000);
                    activity.pendingWork.action = t;
                    Intent intent = new Intent(activity, LockScreen.class);
                    intent.putExtra("EXTRA_UNLOCK_WORK_TYPE", 1);
                    intent.putExtra("EXTRA_UNLOCK_WORK_NUMBER", activity.pendingWork.workNumber);
                    activity.startActivityForResult(intent, 3);
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
        else if (item.equals(activity.getString(R.string.folder_menu_details))) {
            // Details open without any lock check, even for a private folder.
            activity.showFolderDetails(folder, position);
        }
        else if (item.equals(activity.getString(R.string.folder_menu_share))) {
            // A regular folder is shared as a list of file paths. A private folder instead goes
            // through ShareTask and prepareShare.
            if (!folder.isPrivate) {
                List<String> list = new ArrayList<String>();
                List<BaseEntry> items;
                if (position == 0) {
                    items = GalleryActivity.loadImagesInFolder(activity, folder.bucketId);
                }
                else {
                    items = GalleryActivity.loadVideosInFolder(activity, folder.bucketId);
                }
                // Each loaded entry is cast to MediaItem to read its path. For an empty folder
                // shareFiles gets an empty list.
                for (int i = 0; i < items.size(); i++) {
                    list.add(((MediaItem) items.get(i)).path);
                }
                GalleryActivity.shareFiles(activity, list, position);
            }
            else {
                // The argument order here is folder, then position, unlike PublishTask, MoveTask
                // and RenameTask.
                ShareTask t = new ShareTask(this, folder, position);
                if (activity.runningLock) {
                    activity.handler.post(t);
                }
                else {
                    activity.pendingWork = activity.new PendingWork();
                    activity.pendingWork.workNumber = new Random().nextInt(1000);
                    activity.pendingWork.action = t;
                    Intent intent = new Intent(activity, LockScreen.class);
                    intent.putExtra("EXTRA_UNLOCK_WORK_TYPE", 1);
                    intent.putExtra("EXTRA_UNLOCK_WORK_NUMBER", activity.pendingWork.workNumber);
                    activity.startActivityForResult(intent, 3);
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }
}
