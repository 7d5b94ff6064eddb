/*
 * Final UI step of an unlock run, posted by MediaUnlockThread after the service stop. It may
 * broadcast a media-mounted intent, then posts the finished callback and closes the progress
 * dialog. It reports a toast when every file succeeded, or otherwise a result dialog with counts
 * and error codes, plus the SD card notice activity when flagged.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.utils.DialogContentsBuilder;

import java.util.HashSet;
import java.util.List;

class UnlockResultRunnable implements Runnable {

	final MediaUnlockThread owner;
	private final Activity activity;
	private final Runnable finishedRunnable;
	private final Handler handler;
	private final ProgressDialog progressDialog;
	private final List files;
	/**
	 * Number of files fully unlocked, compared with files.size() to get the failure count.
	 */
	private final int successCount;
	/**
	 * Distinct codes gathered by the thread and appended to the result text through
	 * MediaUtils.formatErrorCodes.
	 */
	private final HashSet errorCodes;
	private final boolean showSdCardIssue;
	
	UnlockResultRunnable(MediaUnlockThread owner, Activity activity, Runnable finishedRunnable
			, Handler handler, ProgressDialog progressDialog, List files, int successCount, HashSet errorCodes, boolean showSdCardIssue) {
		this.owner = owner;
		this.activity = activity;
		this.finishedRunnable = finishedRunnable;
		this.handler = handler;
		this.progressDialog = progressDialog;
		this.files = files;
		this.successCount = successCount;
		this.errorCodes = errorCodes;
		this.showSdCardIssue = showSdCardIssue;
	}

	@Override
	public void run() {
    	
        
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.activity);
    	
    	// The scan broadcast is opt-in by preference and off by default.
    	if (pref.getBoolean(this.activity.getString(R.string.pref_key_media_scan), false)) {
	    	// A SecurityException from the broadcast is swallowed so the rest of the result still
	    	// runs.
	    	try {
	            this.activity.sendBroadcast(
	            		new Intent(Intent.ACTION_MEDIA_MOUNTED
	            				, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	        } catch (SecurityException e) {

	        }
    	}
	    
	    // Posted rather than called, so the callback runs after this runnable finishes.
	    if (this.finishedRunnable != null)
	    	this.handler.post(this.finishedRunnable);
	    
	    progressDialog.dismiss();
    	
    	// Files not reached after a stop count here too: with 10 files and 6 successes, fail is 4
    	// even if only 7 were tried.
    	int fail = this.files.size() - this.successCount;
    	
    	if (fail == 0) {
    		Toast.makeText(this.activity, R.string.toast_msg_media_unlock_success, Toast.LENGTH_LONG).show();
    		// Only this success branch resets orientation here; the failure branch sets
    		// UnlockResultDismissListener on its dialog instead.
    		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    		
    	} else {
	    	DialogContentsBuilder form = new DialogContentsBuilder(this.activity);
	    	TextView content = new TextView(this.activity);
	    	// Builds total, success and failure lines, for example 10, 6 and 4, followed by the
	    	// formatted codes.
	    	content.setText(this.activity.getString(R.string.dialog_all) + " " + this.files.size()
	    			+ "\n" + this.activity.getString(R.string.dialog_success) + " " + this.successCount
	    			+ "\n" + this.activity.getString(R.string.dialog_fail) + " " + fail
	    			+ MediaUtils.formatErrorCodes(this.errorCodes));
	    	
	    	content.setTextColor(Color.WHITE);
	    	content.setPadding(8, 8, 8, 8);
			
			form.addContent(content);
	    	
	    	AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(R.string.dialog_processing_result)
    				.setView(form.getContents())
    				.setPositiveButton(R.string.dialog_ok, null).create();
	    	
	    	dialog.setOnDismissListener(new UnlockResultDismissListener(this, this.activity));
	    	
	    	dialog.show();
	    	
	    	// The notice can start only in this failure branch, right after the result dialog is
	    	// shown.
	    	if (this.showSdCardIssue) {
				Intent intent = new Intent(this.activity, KitKatSDCardIssueActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(KitKatSDCardIssueActivity.EXTRA_NOTICE_TYPE, KitKatSDCardIssueActivity.NOTICE_TYPE_UNLOCK);
				this.activity.startActivity(intent);
			}
    	}
	}

}
