/*
 * Stop button of the unlock progress dialog: it clears MediaUnlockThread.running so the loop stops
 * before its next file, then dismisses the dialog.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

class StopClickListener implements DialogInterface.OnClickListener {

	private final MediaUnlockThread task;
	
	StopClickListener(MediaUnlockThread task) {
		this.task = task;
	}
	
	// Stop 버튼
	@Override
	public void onClick(DialogInterface dialog, int id) {
    	task.running = false;
    	dialog.dismiss();
    }

}
