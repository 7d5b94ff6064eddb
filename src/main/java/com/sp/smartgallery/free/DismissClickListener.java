/*
 * Stop button handler that clears the running field of the given MediaLockThread and then
 * dismisses the dialog.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	private final MediaLockThread owner;
	
	DismissClickListener(MediaLockThread owner) {
		this.owner = owner;
	}
	
	// Stop 버튼
	@Override
	public void onClick(DialogInterface dialog, int id) {
    	this.owner.running = false;
    	dialog.dismiss();
    }

}
