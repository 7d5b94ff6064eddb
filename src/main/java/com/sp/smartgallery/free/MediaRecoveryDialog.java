/*
 * Finds media files in the app's private image and video folders that have no matching database
 * row, and lets the user move them into a Recovery folder or delete them. checkRecoveryMedia runs
 * the check and, if it finds such files, posts a three-button alert through the handler. Choosing
 * recovery moves the files on a worker thread, asks the system to rescan external storage, and
 * then calls workAfterMediaScan on the handler thread once the scan finishes. The static
 * IsKitKatExtError flag and the log file at getLogFilePath are reset at the start of each recovery
 * run and filled in by the failed moves. The screen orientation is locked when recovery starts and
 * released in workAfterMediaScan.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.sp.smartgallery.free.database.DatabaseManager;

import java.io.File;
import java.io.FileFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class MediaRecoveryDialog {
	/**
	 * Callback run by workAfterMediaScan on the handler thread after the progress dialog is
	 * dismissed and before the result dialog is shown.
	 */
	abstract static class OnRecoveryFinish {
		abstract void onRecoveryFinish();
	}

	/**
	 * Static, so it is shared by every call. recoverImage and recoverVideo set it when
	 * Utils.isKitKatExternalError reports a failed move, and the recovery thread clears it before
	 * each run.
	 */
	static boolean IsKitKatExtError = false;

	/**
	 * Appended to the root path from RootDirectoryManager.getRootDirectoryPath, so a recovered
	 * file lands on the same storage root it came from.
	 */
	private static final String DIRECTORY_RECOVERY = "/Recovery";

	/**
	 * Returns at once whether orphan media were found. The dialog is built later inside a runnable
	 * posted to the handler, so the return comes before the user picks anything, and the handler
	 * must run on the UI thread. isSimpleMethod chooses a total-count comparison over a per-file
	 * database lookup.
	 */
	public static boolean checkRecoveryMedia(final Activity activity,
			final Handler handler, final OnRecoveryFinish onFinish,
			boolean isSimpleMethod) {
		DatabaseManager dbManager = new DatabaseManager(activity);

		boolean isRecoverMedia;

		// The simple method compares only two totals. The other method queries the database once
		// per file and stops at the first file that has no row.
		if (isSimpleMethod) {
			isRecoverMedia = isThereRecoveryMediaWithSimpleMethod(activity);
		} else {
			isRecoverMedia = isThereRecoveryMedia(activity, dbManager);
		}

		if (isRecoverMedia) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Three buttons: recover, delete (after a second confirmation), and close,
					// which does nothing.
					new AlertDialog.Builder(activity)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(
									activity.getString(R.string.dialog_title_notification))
							.setMessage(R.string.dialog_msg_recovery_info)
							.setPositiveButton(R.string.dialog_recovery,
									new DialogInterface.OnClickListener() {
										// The orientation is locked to the current one so that
										// rotation does not recreate the activity while the
										// progress dialog and the worker thread still use it.
										// workAfterMediaScan sets it back to unspecified.
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 회전 방지
											if (activity
													.getResources()
													.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
												activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
											} else {
												activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
											}

											// The indeterminate=true and cancelable=false
											// arguments keep the dialog up until
											// workAfterMediaScan dismisses it.
											final ProgressDialog progDialog = ProgressDialog
													.show(activity,
															null,
															activity.getString(R.string.dialog_msg_recovering),
															true, false);
											// A new DatabaseManager is opened on this thread
											// because the one in checkRecoveryMedia is closed as
											// soon as that method returns, long before this click.
											new Thread() {
												public void run() {
													DatabaseManager dbManager = new DatabaseManager(
															activity);
													// The log and the flag are cleared before any move,
													// so both describe only this run's failures.
													deleteLog();
													IsKitKatExtError = false;

													// 이미지 복구
													recoverImage(dbManager);
													// 동영상 복구
													recoverVideo(dbManager);

													// 킷캣 에러 메시지
													if (IsKitKatExtError) {
														// This screen opens only when at least one failed
														// move was classified by
														// Utils.isKitKatExternalError. It starts while the
														// progress dialog and the media scan are still
														// pending.
														Intent intent = new Intent(
																activity,
																KitKatSDCardIssueActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.putExtra(
																KitKatSDCardIssueActivity.EXTRA_NOTICE_TYPE,
																KitKatSDCardIssueActivity.NOTICE_TYPE_UNLOCK);
														activity.startActivity(intent);
													}

													dbManager.close();

													// Back on the handler thread, an
													// ACTION_MEDIA_MOUNTED broadcast for the external
													// storage root asks the scanner to pick up the moved
													// files. Completion then waits for
													// ACTION_MEDIA_SCANNER_FINISHED. If the broadcast
													// throws SecurityException, the run finishes at once
													// without waiting for a scan.
													handler.post(new Runnable() {
														public void run() {
															// 미디어 스캔
															try {
																activity.sendBroadcast(new Intent(
																		Intent.ACTION_MEDIA_MOUNTED,
																		Uri.parse("file://"
																				+ Environment
																						.getExternalStorageDirectory())));

																// "스캔 완료"에 대한 리시버 설정
																IntentFilter intentFilter = new IntentFilter(
																		Intent.ACTION_MEDIA_SCANNER_FINISHED);
																// The scanner-finished broadcast carries a file:
																// URI, so a filter without this data scheme would
																// not match it.
																intentFilter
																		.addDataScheme("file");
																activity.registerReceiver(
																		new BroadcastReceiver() {
																			@Override
																			public void onReceive(
																					Context context,
																					Intent intent) {
																				// The receiver unregisters itself on its first
																				// delivery, so workAfterMediaScan runs once per
																				// recovery. An error while unregistering is ignored
																				// so the completion still runs.
																				try {
																					context.unregisterReceiver(this);
																				} catch (Exception e) {

																				}
																				workAfterMediaScan(
																						activity,
																						progDialog,
																						onFinish,
																						false);
																			}
																		},
																		intentFilter);
															} catch (SecurityException e) {
																workAfterMediaScan(
																		activity,
																		progDialog,
																		onFinish,
																		false);
															}
														}
													});
												}
											}.start();
										}
									})
							.setNeutralButton(R.string.dialog_delete,
									new DialogInterface.OnClickListener() {
										// Deletion asks a second time. On OK it removes the same
										// orphan files that recovery would move.
										// deleteRecoveryMedia runs on the click thread, and the
										// toast is posted through the handler afterwards.
										public void onClick(
												DialogInterface dialog,
												int which) {
											new AlertDialog.Builder(activity)
													.setIcon(
															android.R.drawable.ic_dialog_alert)
													.setTitle(
															activity.getString(R.string.dialog_title_notification))
													.setMessage(
															R.string.dialog_msg_media_delete)
													.setPositiveButton(
															R.string.dialog_ok,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	deleteRecoveryMedia(activity);
																	handler.post(new Runnable() {
																		public void run() {
																			Toast.makeText(
																					activity,
																					R.string.dialog_msg_lost_media_delete,
																					Toast.LENGTH_LONG)
																					.show();
																		}
																	});
																}
															})
													.setNegativeButton(
															R.string.dialog_cancel,
															null).show();
										}
									})
							.setNegativeButton(R.string.dialog_close, null)
							.show();
				}
			});
		}

		// This manager serves only the check above. The dialog callbacks run later and open their
		// own managers.
		dbManager.close();

		return isRecoverMedia;
	}

	/**
	 * Ends a recovery run on the UI thread. isFailRec picks either the plain finish message or a
	 * prompt to email the log file as an attachment. The receiver callback and the
	 * SecurityException path in this file both pass false.
	 */
	static void workAfterMediaScan(final Activity activity,
			ProgressDialog progDialog, OnRecoveryFinish onFinish,
			boolean isFailRec) {
		// 복구 작업 끝
		progDialog.dismiss();

		// A null callback is allowed and simply skipped.
		if (onFinish != null) {
			onFinish.onRecoveryFinish();
		}

		if (!isFailRec) {
			// 복구 완료 메시지
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
							activity.getString(R.string.dialog_title_notification))
					.setMessage(R.string.dialog_msg_recovery_finish_text)
					.setPositiveButton(R.string.dialog_ok, null).show();
		} else {
			// 실패한 복구 파일 로그 전송
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
							activity.getString(R.string.dialog_title_notification))
					.setMessage(
							"실패한 복구 파일이 있습니다. 해결을 위해 해당 로그를 개발자에게 이메일로 전송하시겠습니까?")
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// The log file from getLogFilePath is attached through an
									// ACTION_SEND_MULTIPLE chooser. If no activity can take the
									// intent, a toast is shown instead.
									try {
										Uri uri = Uri.fromFile(new File(
												getLogFilePath()));
										ArrayList<Uri> uris = new ArrayList<Uri>();
										uris.add(uri);

										Intent ei = new Intent(
												Intent.ACTION_SEND_MULTIPLE);
										ei.setType("plain/text");
										ei.putExtra(
												android.content.Intent.EXTRA_EMAIL,
												new String[] { "support@developer.example" });
										ei.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"[스마트 갤러리] 복구 로그");
										ei.putParcelableArrayListExtra(
												android.content.Intent.EXTRA_STREAM,
												uris);
										activity.startActivityForResult(
												Intent.createChooser(ei,
														"이메일 전송"), 12345);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(activity,
												R.string.toast_msg_app_no_found,
												Toast.LENGTH_LONG).show();
									}

								}
							}).setNegativeButton(R.string.dialog_cancel, null)
					.show();
		}

		// Releases the orientation lock set in the recover click handler. It runs for both result
		// dialogs.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Returns true only when the database count is non-negative and the file count is larger. For
	 * example, 12 files and 10 rows gives true, 10 files and 10 rows gives false, and any file
	 * count against -1 gives false.
	 */
	private static boolean isThereRecoveryMediaWithSimpleMethod(Context context) {
		long privateMediaCntInDir = getPrivateMediaCountInWorkingDirectory();
		long privateMediaCntInDB = getPrivateMediaCountInDB(context);

		if (privateMediaCntInDB >= 0 && privateMediaCntInDir > privateMediaCntInDB) {
			return true;
		} else {
			return false;
		}
	}

	// 복구 가능한 미디어가 있으면 true, 없으면 false를 리턴한다.
	private static boolean isThereRecoveryMedia(Context context,
			DatabaseManager dbManager) {
		// Walks every root from getExternalPathList, images first and then videos. It returns true
		// at the first file other than .nomedia whose name matches no new_filename value in
		// private_image or private_video. A null cursor ends the whole search with false.
		String workingDir[] = RootDirectoryManager.getExternalPathList();

		// 이미지--------------------------------------------
		for (int i = 0; i < workingDir.length; ++i) {
			File imgDir = new File(workingDir[i]
					+ "/.smartgalleryfree/media/image/private");
			if (imgDir.isDirectory()) {
				for (int k = 0; k < imgDir.list().length; ++k) {
					String fileName = imgDir.list()[k];

					if (fileName.equals(".nomedia")) {
						continue;
					}

					// A file on disk is matched to its row by name. Zero matching rows marks the
					// file as lost.
					Cursor cs = dbManager.query(
							"private_image", null,
							"new_filename=?", new String[] { fileName },
							null, null, null);
					if (cs == null) {
						return false;
					}

					boolean isLost;

					if (cs.getCount() == 0) {
						// 복구 대상
						isLost = true;
					} else {
						isLost = false;
					}

					cs.close();

					if (isLost) {
						return true;
					}
				}
			}
		}

		// 동영상--------------------------------------------
		for (int i = 0; i < workingDir.length; ++i) {
			File videoDir = new File(workingDir[i]
					+ "/.smartgalleryfree/media/video/private");
			if (videoDir.isDirectory()) {
				for (int k = 0; k < videoDir.list().length; ++k) {
					String fileName = videoDir.list()[k];

					if (fileName.equals(".nomedia")) {
						continue;
					}

					Cursor cs = dbManager.query(
							"private_video", null,
							"new_filename=?", new String[] { fileName },
							null, null, null);
					if (cs == null) {
						return false;
					}

					boolean isLost = cs.getCount() == 0;

					cs.close();

					if (isLost) {
						return true;
					}
				}
			}
		}

		return false;
	}

	// 다른 매체도 private 폴더가 존재하는지 검사할 때 사용
	private static long getPrivateMediaCountInWorkingDirectory() {
		// Counts files on the first root always, plus at most one later root: the first one that
		// has an image private folder. For example, with roots A, B and C where B and C both have
		// that folder, only A and B are counted.
		List<String> checkPathList = new ArrayList<String>();

		checkPathList.add(RootDirectoryManager.getExternalPathList()[0]);// 메모리카드는
																			// 반드시
																			// 있어야
																			// 한다.
		for (int i = 1; i < RootDirectoryManager.getExternalPathList().length; ++i) {
			String exPath = RootDirectoryManager.getExternalPathList()[i];
			File imgDir = new File(exPath + "/.smartgalleryfree/media/image/private");
			if (imgDir.isDirectory()) {
				checkPathList.add(exPath);

				break;// 다른 매체는 하나만 검사
			}
		}

		long allCnt = 0;

		for (int i = 0; i < checkPathList.size(); ++i) {
			// 이미지
			File imgDir = new File(checkPathList.get(i)
					+ "/.smartgalleryfree/media/image/private");
			try {
				if (imgDir.isDirectory()) {
					// A .nomedia marker is not counted. An exception here also skips this root's
					// video count.
					allCnt += imgDir.list().length - (new File(imgDir, ".nomedia").exists() ? 1 : 0);
				}
			} catch (Exception e) {
				continue;
			}

			// 동영상
			File videoDir = new File(checkPathList.get(i)
					+ "/.smartgalleryfree/media/video/private");
			// One entry is subtracted for the .nomedia marker without checking that it exists. For
			// example, a folder listing three entries adds 2.
			if (videoDir.isDirectory()) {
				allCnt += videoDir.list().length - 1;// .nomedia
			}
		}

		return allCnt;
	}

	/**
	 * Sums the rows of both private tables using its own manager, which it closes before
	 * returning. For example, 7 image rows and 3 video rows give 10. Any exception, including a
	 * null cursor, yields -1.
	 */
	private static long getPrivateMediaCountInDB(Context context) {
		DatabaseManager dbManager = new DatabaseManager(context);

		long allCnt = 0;

		try {
			// 이미지
			Cursor cs = dbManager.query("private_image", null,
					null, null, null, null, null);
			// A failed or missing query gives -1, so no recovery is reported.
			allCnt = cs.getCount();
			cs.close();

			// 동영상
			cs = dbManager.query("private_video", null, null,
					null, null, null, null);
			allCnt += cs.getCount();
			cs.close();
		} catch (Exception e) {
			allCnt = -1;
		}
		dbManager.close();

		return allCnt;
	}

	// 이미지 파일 복구
	// 리턴 값 : 실패한 파일 개수
	static long recoverImage(DatabaseManager dbManager) {
		// Moves each orphan image into the Recovery folder on its own root and returns how many
		// moves failed. mkdirs is called only when the folder is missing.
		List<File> recoveryList = getRecoveryImageList(dbManager);

		long failCnt = 0;

		for (int i = 0; i < recoveryList.size(); ++i) {
			File srcFile = recoveryList.get(i);
			String memoryDir = RootDirectoryManager
					.getRootDirectoryPath(srcFile.getPath());
			File recoveryDir = new File(memoryDir + DIRECTORY_RECOVERY);

			if (!recoveryDir.exists()) {
				recoveryDir.mkdirs();
			}

			// Every "a" in the stored name becomes ".". For example, img5ajpg becomes img5.jpg.
			String recFileName = srcFile.getName().replace("a", ".");
			File destFile = new File(recoveryDir.getPath(), recFileName);

			// renameTo moves the file in place. On success the thumbnail is removed by the old
			// name with type 0, while videos use 1. On failure, the source and target paths go to
			// the log, the count rises, and the failed path is classified once the flag is still
			// false, after which it stays true.
			if (srcFile.renameTo(destFile)) {
				// 실제 파일 이동 성공
				// 썸네일 삭제
				GalleryActivity.deleteThumbnail(srcFile.getName(), 0);
			} else {
				saveLog(srcFile.getAbsolutePath() + " > "
						+ destFile.getAbsolutePath());
				++failCnt;

				if (IsKitKatExtError == false) {
					IsKitKatExtError = Utils.isKitKatExternalError(srcFile
							.getAbsolutePath());
				}
			}
		}

		return failCnt;
	}

	// 동영상 파일 복구
	// 리턴 값 : 실패한 파일 개수
	static long recoverVideo(DatabaseManager dbManager) {
		// Works the same way as recoverImage, but the file name is kept unchanged and the
		// thumbnail type is 1.
		List<File> recoveryList = getRecoveryVideoList(dbManager);

		long failCnt = 0;

		for (int i = 0; i < recoveryList.size(); ++i) {
			File srcFile = recoveryList.get(i);
			String memoryDir = RootDirectoryManager
					.getRootDirectoryPath(srcFile.getPath());
			File recoveryDir = new File(memoryDir + DIRECTORY_RECOVERY);

			if (!recoveryDir.exists()) {
				recoveryDir.mkdirs();
			}

			String recFileName = srcFile.getName();
			File destFile = new File(recoveryDir.getPath(), recFileName);

			if (srcFile.renameTo(destFile)) {
				// 실제 파일 이동 성공
				// 썸네일 삭제
				GalleryActivity.deleteThumbnail(srcFile.getName(), 1);
			} else {
				saveLog(srcFile.getAbsolutePath() + " > "
						+ destFile.getAbsolutePath());
				++failCnt;

				if (IsKitKatExtError == false) {
					IsKitKatExtError = Utils.isKitKatExternalError(srcFile
							.getAbsolutePath());
				}
			}
		}

		return failCnt;
	}

	/**
	 * Appends one line per failed move. Any I/O error is swallowed so that logging never stops a
	 * recovery run.
	 */
	private static void saveLog(String log) {
		File logFile = new File(getLogFilePath());
		try {
			if (!logFile.exists()) {
				logFile.createNewFile();
			}

			// Seeking to the current length before writing appends to the log rather than
			// overwriting earlier lines from the same run.
			RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
			try {
				// 끝으로 이동
				raf.seek(raf.length());
				// 기록
				raf.writeBytes(log + "\n");
			} finally {
				// 종료
				raf.close();
			}
		} catch (Exception e) {
			// 로그 기록 실패는 무시
		}
	}

	/**
	 * Called at the start of each recovery run, so the emailed log holds only that run's failures.
	 */
	static void deleteLog() {
		File log = new File(getLogFilePath());
		if (log.exists()) {
			log.delete();
		}
	}

	/**
	 * The same path serves saveLog, deleteLog and the email attachment in workAfterMediaScan.
	 */
	private static String getLogFilePath() {
		return Environment.getExternalStorageDirectory() + "/log.sg";
	}

	// 복구가 가능한 이미지의 리스트를 구한다.
	private static List<File> getRecoveryImageList(DatabaseManager dbManager) {
		// Collects orphan images from every root, not just the roots the simple count checks.
		// Unlike isThereRecoveryMedia, a null cursor skips only that file. The order follows the
		// roots and then whatever order listFiles returns.
		List<File> list = new ArrayList<File>();

		String workingDir[] = RootDirectoryManager.getExternalPathList();
		for (int i = 0; i < workingDir.length; ++i) {
			File imgDir = new File(workingDir[i]
					+ "/.smartgalleryfree/media/image/private");

			if (imgDir.isDirectory()) {
				File[] files = imgDir.listFiles((FileFilter) null);

				for (int k = 0; k < files.length; ++k) {
					File file = files[k];

					if (file.getName().equals(".nomedia")) {
						continue;
					}

					Cursor cs = dbManager.query(
							"private_image", null,
							"new_filename=?", new String[] { file.getName() },
							null, null, null);
					if (cs == null) {
						continue;
					}

					if (cs.getCount() == 0) {
						// 복구 대상
						list.add(file);
					}

					cs.close();
				}
			}
		}

		return list;
	}

	// 복구가 가능한 동영상의 리스트를 구한다.
	private static List<File> getRecoveryVideoList(DatabaseManager dbManager) {
		// Works the same way as getRecoveryImageList, but for the video folders, matched against
		// private_video.
		List<File> list = new ArrayList<File>();

		String workingDir[] = RootDirectoryManager.getExternalPathList();

		for (int i = 0; i < workingDir.length; ++i) {
			File videoDir = new File(workingDir[i]
					+ "/.smartgalleryfree/media/video/private");

			if (videoDir.isDirectory()) {
				File[] files = videoDir.listFiles((FileFilter) null);

				for (int k = 0; k < files.length; ++k) {
					File file = files[k];

					if (file.getName().equals(".nomedia")) {
						continue;
					}

					Cursor cs = dbManager.query(
							"private_video", null,
							"new_filename=?", new String[] { file.getName() },
							null, null, null);

					if (cs == null) {
						continue;
					}

					if (cs.getCount() == 0) {
						// 복구 대상
						list.add(file);
					}

					cs.close();
				}
			}
		}

		return list;
	}

	/**
	 * Builds the same orphan lists that recovery uses and deletes each file. The thumbnail is
	 * removed only when the delete succeeds, and files that fail to delete are left in place
	 * without notice.
	 */
	static void deleteRecoveryMedia(Context context) {
		DatabaseManager dbManager = new DatabaseManager(context);

		// 이미지 삭제
		List<File> deleteList = getRecoveryImageList(dbManager);
		for (int i = 0; i < deleteList.size(); ++i) {
			File file = deleteList.get(i);

			if (file.delete()) {
				// 썸네일 삭제
				GalleryActivity.deleteThumbnail(file.getName(), 0);
			}
		}

		// 비디오 삭제
		deleteList = getRecoveryVideoList(dbManager);
		for (int i = 0; i < deleteList.size(); ++i) {
			File file = deleteList.get(i);

			if (file.delete()) {
				// 썸네일 삭제
				GalleryActivity.deleteThumbnail(file.getName(), 1);
			}
		}

		dbManager.close();
	}
}
