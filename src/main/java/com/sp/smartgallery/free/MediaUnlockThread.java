/*
 * Background worker that moves locked media back out of private storage, one file at a time. For
 * each MediaItem it restores the file, removes its private database row and inserts a fresh media
 * row. When a later step fails, it undoes the earlier ones and records a numeric code. Progress
 * and the final result reach the UI thread through handler posts. StopClickListener clears the
 * public running flag from the UI thread, and the loop checks it before each item.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Handler;

import com.sp.smartgallery.free.cache.MediaItem;
import com.sp.smartgallery.free.database.GalleryDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.List;

class MediaUnlockThread extends Thread {
	/**
	 * Declared volatile so a stop written on the UI thread is seen by this thread's loop check.
	 */
	public volatile boolean running = true;
	private final Handler handler;
	private final Activity activity;
	private final List files;
	private final int mode;
	private final ProgressDialog progressDialog;
	private final GalleryActivity.ServiceBinding serviceBinding;
	private final Runnable finishedRunnable;
	
	MediaUnlockThread(Activity activity, List files, int mode, Handler handler, ProgressDialog progressDialog, GalleryActivity.ServiceBinding serviceBinding, Runnable finishedRunnable) {
		this.activity = activity;
		this.files = files;
		this.mode = mode;
		this.handler = handler;
		this.progressDialog = progressDialog;
		this.serviceBinding = serviceBinding;
		this.finishedRunnable = finishedRunnable;
    }

    @Override
    public void run() {
		GalleryDatabase db = new GalleryDatabase(activity);
		// A set, so repeated failures of one kind are reported once.
		HashSet errorCodes = new HashSet();
		long startTime = System.currentTimeMillis();
		activity.getString(R.string.dialog_msg_unlocking);
		String progressString = "";
		
		int successCount = 0;
    	// Set from the first file that fails this way; once it is true, later files are not
    	// checked again.
    	boolean showSDCardIssue = false;
    	
    	// Items not reached after a stop count as failures, since the result uses files.size()
    	// minus successCount.
    	for (int i = 0; i < files.size() && running; i++) {
       		MediaItem file = (MediaItem)files.get(i);
    		
    		// The restore failed, and whether the private file still exists decides between code
    		// 112 and code 111.
    		if (!GalleryActivity.restoreFromPrivate(file)) {
    			File unlockedFile = new File(file.privatePath);
    			
    			if (unlockedFile != null && unlockedFile.exists()) {
    				errorCodes.add(112);
    				
    				// may be the KitKat SD card issue; remember it so the notice can be shown
            		if (!showSDCardIssue)
            			showSDCardIssue = MediaUtils.isKitKatSdCardIssue(activity, file.privatePath);
    				
    			} else {
    				errorCodes.add(111);
    				
    			}
    			
    		} else if (!GalleryActivity.deletePrivateRecord(mode, file, db)) {
    			// move back original file
    			new File(file.path).renameTo(new File(file.privatePath));
    			
    			// Code 114 means the private record could not be removed, so the restored file was
    			// renamed back to its private path.
    			errorCodes.add(114);
				
				
    		} else {
    	    	// Reached only when the file is restored and its private row deleted; a null Uri
    	    	// means inserting the media row failed.
    	    	Uri newUri = GalleryActivity.insertMediaRow(activity, mode, file, db);
	    		
	    		if (newUri != null) {		    	
	    			// Passes the id of the newly inserted row, parsed from its Uri, so the
	    			// thumbnail is filed under that id.
	    			GalleryActivity.renameThumbnail(mode, file.newFilename, ContentUris.parseId(newUri), file.path);
	
	    			successCount++;
	    			// Progress is the 1-based index of the file just handled, not the success
	    			// count, so even after an earlier failure the third file reports 3.
	    			final int progress = i + 1;
	    			
	    			// 화면 업데이트
		    		handler.post(new UnlockProgressRunnable(this, progressDialog, progress, serviceBinding));
		    		
		    		// Every 200 ms the dot string grows by one character, and it resets to empty
		    		// once it is longer than 15.
		    		if (System.currentTimeMillis() - startTime > 200) {
		    			startTime = System.currentTimeMillis();
		    			
		    			if (progressString.length() > 15)
		    				progressString = "";
		    			else
		    				progressString += ".";
		    		}
		    		
		    	} else {
	    			// move back original file
	    			new File(file.path).renameTo(new File(file.privatePath));
	    			
	        		// Rollback for a failed insert: after the file is renamed back, its private
	        		// row is rebuilt in the image table when mode is 0 and in the video table
	        		// otherwise.
	        		if (mode == 0)
	        			db.insertRow("private_image", GalleryActivity.buildImageValues(file));
	        		else
	        			db.insertRow("private_video", GalleryActivity.buildVideoValues(file));
	        		
	        		errorCodes.add(113);
		    	}
    		}
			
    	}
    	
    	// Closed before the result posts, which run later on the handler's thread and are not
    	// given db.
    	db.close();
    	
    	// stop unlock service
    	handler.post(new UnlockServiceStopRunnable(this, activity, serviceBinding));

    	// show processing result
    	handler.post(new UnlockResultRunnable(this, activity, finishedRunnable, handler, progressDialog, files, successCount, errorCodes, showSDCardIssue));
    			
    }
    
}
