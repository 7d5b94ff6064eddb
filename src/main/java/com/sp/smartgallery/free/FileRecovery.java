/*
 * Finds media files in the private image and video folders on each storage path whose names match
 * no database row, then moves them to a Recovery folder or deletes them. recover runs the check on
 * the calling thread, either by comparing folder counts with row counts or by querying each file,
 * and posts a RecoveryPromptTask to the handler only when something is found. recoverImages and
 * recoverVideos move the orphans, log each failed move to a file on external storage and may set
 * hasError. showRecoveryResult closes the progress dialog, runs the callback and shows a success
 * or email-report dialog.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Handler;

import com.sp.smartgallery.free.database.GalleryDatabase;

import java.io.File;
import java.io.FileFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileRecovery {

	/**
	 * Static and sticky. It becomes true after a failed move on a path that isKitKatSdCardIssue
	 * accepts, and nothing here resets it.
	 */
	static boolean hasError = false;

	/**
	 * Run by showRecoveryResult after the progress dialog is dismissed and before the result
	 * dialog is shown.
	 */
	static abstract class CompletionCallback {
		abstract void onComplete();
	}

	/**
	 * Returns whether orphans were found. When true, the prompt is only posted to h, so this
	 * method returns before the user answers. fromCategory selects the count comparison in
	 * needsRecovery; otherwise hasOrphanedFiles looks up each file name. The database opened here
	 * is used only by the per-file check and is closed before returning.
	 */
	public static boolean recover(final Activity a, final Handler h, final CompletionCallback callback, boolean fromCategory) {
		boolean recoveryAvailable = false;

		GalleryDatabase db = new GalleryDatabase(a);

		if (fromCategory) {
			recoveryAvailable = needsRecovery(a);
		} else {
			recoveryAvailable = hasOrphanedFiles(a, db);
		}

		if (recoveryAvailable) {
			h.post(new RecoveryPromptTask(a, h, callback));
		}

		db.close();
		return recoveryAvailable;
	}

	/**
	 * Dismisses the progress dialog, runs the callback, then shows one of two alert dialogs chosen
	 * by error. On the error dialog, OK hands the failure log to EmailReportListener. The
	 * requested orientation is reset to unspecified at the end, whatever it was before.
	 */
	static void showRecoveryResult(Activity a, ProgressDialog progressDialog, CompletionCallback callback, boolean error) {

		progressDialog.dismiss();
		// A null callback is skipped, and the dialogs still show.
		if (callback != null) {
			callback.onComplete();
		}

		if (!error) {
			new AlertDialog.Builder(a).setIcon(android.R.drawable.ic_dialog_alert).setTitle(a.getString(R.string.dialog_title_notification)).setMessage(R.string.dialog_msg_recovery_finish_text).setPositiveButton(R.string.dialog_ok, null).show();
		} else {
			new AlertDialog.Builder(a).setIcon(android.R.drawable.ic_dialog_alert).setTitle(a.getString(R.string.dialog_title_notification)).setMessage("실패한 복구 파일이 있습니다. 해결을 위해 해당 로그를 개발자에게 이메일로 전송하시겠습니까?").setPositiveButton(R.string.dialog_ok, new EmailReportListener(a)).setNegativeButton(R.string.dialog_cancel, null).show();
		}

		a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	}

	private static boolean needsRecovery(Context c) {
		// True only when directory entries outnumber database rows. Example: 5 image entries plus
		// a video folder of 4 (counted as 3) gives 8, and 8 > 7 rows. Unreadable rows ask nothing.
		long rows = countPrivateFiles(c);
		return rows >= 0 && countOrphanedFiles(c) > rows;
	}

	/**
	 * Returns true at the first file in any private image or video folder whose name has no row in
	 * the matching table. All image folders are checked before any video folder. A null cursor
	 * makes the whole check return false at once, even if later files would be orphans. result
	 * stays false, so reaching the end means no orphan was found.
	 */
	private static boolean hasOrphanedFiles(Context c, GalleryDatabase db) {
		boolean result = false;

		String[] storagePath = StorageUtils.getStoragePaths(c);
		for (int i = 0; i < storagePath.length; i++) {
			File pf = new File(storagePath[i] + "/.smartgalleryfree/media/image/private");

			if (!pf.isDirectory()) {
				continue;
			}

			for (int j = 0; j < pf.list().length; j++) {
				String fileName = pf.list()[j];
				// The .nomedia marker has no row and would otherwise count as an orphan.
				if (fileName.equals(".nomedia")) {
					continue;
				}

				Cursor image_cursor = db.query("private_image", null, "new_filename=" + DatabaseUtils.sqlEscapeString(fileName), null, null, null, null);
				if (image_cursor == null) {
					return false;
				}
				// Zero matching rows marks the file as orphaned. The name was escaped with
				// sqlEscapeString before being put into the selection.
				boolean isOrphan = image_cursor.getCount() == 0;
				image_cursor.close();
				if (isOrphan) {
					return true;
				}
			}

		}

		// Reached only when no image orphan was found. Video names are looked up in private_video.
		for (int i = 0; i < storagePath.length; i++) {
			File pf = new File(storagePath[i] + "/.smartgalleryfree/media/video/private");
			if (!pf.isDirectory()) {
				continue;
			}

			for (int j = 0; j < pf.list().length; j++) {
				String fileName = pf.list()[j];
				if (fileName.equals(".nomedia")) {
					continue;
				}
				Cursor video_cursor = db.query("private_video", null, "new_filename=" + DatabaseUtils.sqlEscapeString(fileName), null, null, null, null);
				if (video_cursor == null) {
					return false;
				}
				boolean isOrphan = video_cursor.getCount() == 0;
				video_cursor.close();
				if (isOrphan) {
					return true;
				}

			}

		}
		return result;
	}

	/**
	 * Example of the path choice: with three storage paths where only the third has a private
	 * image folder, paths one and three are counted and path two is not.
	 */
	private static long countOrphanedFiles(Context c) {
		long fileCount = 0;

		List<String> storagePaths = new ArrayList<String>();
		// Path 0 is counted even if it has no private folders. An empty path array throws
		// ArrayIndexOutOfBoundsException here.
		storagePaths.add(StorageUtils.getStoragePaths(c)[0]);

		// only the first further storage that has a private image folder is counted
		for (int i = 1; i < StorageUtils.getStoragePaths(c).length; i++) {
			String path = StorageUtils.getStoragePaths(c)[i];

			File pf = new File(path + "/.smartgalleryfree/media/image/private");
			if (pf.isDirectory()) {
				storagePaths.add(path);
				break;
			}
		}

		for (int i = 0; i < storagePaths.size(); i++) {
			File pf = new File(storagePaths.get(i) + "/.smartgalleryfree/media/image/private");
			try {
				if (pf.isDirectory()) {

					// An exception while counting images skips to the next path, so that path's
					// video count is skipped too. A .nomedia marker is not counted.
					fileCount += pf.list().length - (new File(pf, ".nomedia").exists() ? 1 : 0);
				}
			} catch (Exception e) {
				continue;
			}
			// A path with no private image folder still has its video folder counted here.
			pf = new File(storagePaths.get(i) + "/.smartgalleryfree/media/video/private");
			if (pf.isDirectory()) {
				fileCount += (pf.list().length - 1);
			}
		}

		return fileCount;

	}

	/**
	 * Returns the rows in private_image plus private_video, read through its own database
	 * connection, which is closed before returning. Example: 4 image rows and 3 video rows give 7.
	 */
	private static long countPrivateFiles(Context c) {

		long count = 0;
		GalleryDatabase db = new GalleryDatabase(c);
		try {
			Cursor cc = db.query("private_image", null, null, null, null, null, null);

			count = cc.getCount();
			cc.close();
			cc = db.query("private_video", null, null, null, null, null, null);

			count += cc.getCount();
			cc.close();
		} catch (Exception e) {
			// A failed or missing query gives -1, not the rows counted before it.
			count = -1;
		}
		db.close();
		return count;

	}

	/**
	 * Moves each orphaned private image into a Recovery folder under the storage root that holds
	 * it, and returns how many moves failed. A moved file has its thumbnail deleted with 0 as the
	 * second argument. A failed move appends the source and target to the log. db is only read
	 * here, not closed.
	 */
	static long recoverImages(Context a, GalleryDatabase db) {
		long failure = 0;

		List<File> files = findOrphanImages(a, db);
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			String baseDir = StorageUtils.getStoragePath(a, f.getPath());

			File recoveryDir = new File(baseDir + "/Recovery");
			if (!recoveryDir.exists()) {
				recoveryDir.mkdirs();//making absent folder
			}

			// Every "a" in the name becomes a dot. Example: "1234ajpg" becomes "1234.jpg".
			String recoveredName = f.getName().replace("a", ".");
			File dest = new File(recoveryDir.getPath(), recoveredName);

			// renameTo reports failure by returning false, not by throwing, so each failure is
			// counted and the loop goes on.
			if (f.renameTo(dest)) {
				GalleryActivity.deleteThumbnail(f.getName(), 0);
			} else {
				appendLog(f.getAbsolutePath() + " > " + dest.getAbsolutePath());
				failure++;
				// Once hasError is true, later failures skip the isKitKatSdCardIssue check.
				if (!hasError) {
					hasError = MediaUtils.isKitKatSdCardIssue(a, f.getAbsolutePath());
				}
			}
		}

		return failure;
	}

	/**
	 * Works like recoverImages for private videos, except that the file keeps its name and
	 * deleteThumbnail gets 1.
	 */
	static long recoverVideos(Context a, GalleryDatabase db) {

		long failure = 0;
		List<File> files = findOrphanVideos(a, db);
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			String baseDir = StorageUtils.getStoragePath(a, f.getPath());

			File recoveryDir = new File(baseDir + "/Recovery");
			if (!recoveryDir.exists()) {
				recoveryDir.mkdirs();
			}

			String recoveredName = f.getName();
			File dest = new File(recoveryDir.getPath(), recoveredName);

			if (f.renameTo(dest)) {
				GalleryActivity.deleteThumbnail(f.getName(), 1);
			} else {
				appendLog(f.getAbsolutePath() + " > " + dest.getAbsolutePath());
				failure++;
				if (!hasError) {
					hasError = MediaUtils.isKitKatSdCardIssue(a, f.getAbsolutePath());
				}
			}
		}

		return failure;
	}

	/**
	 * Appends one line to the log file, creating the file first if needed. Any exception is
	 * swallowed, so a failed log write never stops recovery. Seeking to the end keeps earlier
	 * lines. writeBytes writes only the low eight bits of each char.
	 */
	private static void appendLog(String text) {

		File logFile = new File(getLogPath());
		try {
			if (!logFile.exists()) {
				logFile.createNewFile();
			}

			RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "rw");
			try {
				randomAccessFile.seek(randomAccessFile.length());
				randomAccessFile.writeBytes(text + "\n");
			} finally {
				// Closed in finally, so the file is released even when the write throws.
				randomAccessFile.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the log, so a later run's failures start a new file.
	 */
	static void deleteLog() {
		File f = new File(getLogPath());
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * The log sits at the root of primary external storage, not on the storage path being
	 * recovered.
	 */
	static String getLogPath() {
		return Environment.getExternalStorageDirectory() + "/log.sg";
	}

	/**
	 * Collects every orphaned image across all storage paths, in listing order. Unlike
	 * hasOrphanedFiles, a null cursor skips only that file instead of ending the search.
	 */
	private static List<File> findOrphanImages(Context a, GalleryDatabase db) {
		List<File> orphans = new ArrayList<File>();

		String[] storagePaths = StorageUtils.getStoragePaths(a);

		for (int i = 0; i < storagePaths.length; i++) {
			File pf = new File(storagePaths[i] + "/.smartgalleryfree/media/image/private");
			
			if (!pf.isDirectory()) {
				continue;
			}

			// The cast picks the FileFilter overload, which a bare null would leave ambiguous. A
			// null filter accepts every entry.
			File[] imageFiles = pf.listFiles((FileFilter) null);
			for (int j = 0; j < imageFiles.length; j++) {
				File f = imageFiles[j];
				if (f.getName().equals(".nomedia")) {
					continue;
				}
				Cursor image_cursor = db.query("private_image", null, "new_filename=" + DatabaseUtils.sqlEscapeString(f.getName()), null, null, null, null);
				if (image_cursor == null) {
					continue;
				}
				boolean isOrphan = image_cursor.getCount() == 0;
				image_cursor.close();
				if (isOrphan) {
					orphans.add(f);
				}
			}

		}
		return orphans;
	}

	/**
	 * Runs the same search as findOrphanImages over the private video folders and private_video.
	 */
	private static List<File> findOrphanVideos(Context a, GalleryDatabase db) {
		List<File> orphans = new ArrayList<File>();

		String[] storagePaths = StorageUtils.getStoragePaths(a);
		for (int i = 0; i < storagePaths.length; i++) {
			File pf = new File(storagePaths[i] + "/.smartgalleryfree/media/video/private");
			if (!pf.isDirectory()) {
				continue;
			}

			File[] videoFiles = pf.listFiles((FileFilter) null);
			for (int j = 0; j < videoFiles.length; j++) {
				File f = videoFiles[j];
				if (f.getName().equals(".nomedia")) {
					continue;
				}
				Cursor video_cursor = db.query("private_video", null, "new_filename=" + DatabaseUtils.sqlEscapeString(f.getName()), null, null, null, null);
				if (video_cursor == null) {
					continue;
				}
				boolean isOrphan = video_cursor.getCount() == 0;
				video_cursor.close();
				if (isOrphan) {
					orphans.add(f);
				}

			}

		}

		return orphans;
	}

	/**
	 * Deletes every orphaned image and video instead of moving it, using and closing its own
	 * database. A deleted file's thumbnail is removed too. A file that fails to delete keeps its
	 * thumbnail, and nothing is logged or counted for it.
	 */
	static void deleteOrphans(Context a) {
		GalleryDatabase db = new GalleryDatabase(a);
		List<File> files = findOrphanImages(a, db);
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			if (f.delete()) {
				GalleryActivity.deleteThumbnail(f.getName(), 0);
			}
		}

		files = findOrphanVideos(a, db);
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			if (f.delete()) {
				GalleryActivity.deleteThumbnail(f.getName(), 1);
			}
		}

		db.close();
	}

}
