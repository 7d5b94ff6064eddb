/*
 * Gives the notice dialog's positive button a click handler that does nothing; showLockNotice
 * replaces the button's click handling once the dialog is shown.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	
	NoOpClickListener()
	{
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}

}
