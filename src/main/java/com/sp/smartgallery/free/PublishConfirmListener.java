/*
 * OK handler of the publish confirmation dialog. If the dialog's do-not-show box is ticked, it
 * stores false under the given key so later publishes skip the dialog, then posts the prepared
 * publish runnable on the viewer's handler.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.sp.utils.DialogContentsBuilder;

class PublishConfirmListener implements DialogInterface.OnClickListener {
	final PublishClickListener listener;
	private final DialogContentsBuilder checkDialog;
	private final SharedPreferences prefs;
	private final String key;
	private final Runnable next;

	PublishConfirmListener(PublishClickListener listener, DialogContentsBuilder checkDialog,
			SharedPreferences prefs, String key, Runnable next) {
		this.listener = listener;
		this.checkDialog = checkDialog;
		this.prefs = prefs;
		this.key = key;
		this.next = next;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(checkDialog.isCheckedDontShow()) {
			// commit writes synchronously, so the choice is saved before the runnable is posted.
			prefs.edit().putBoolean(key, false).commit();
		}
		listener.viewer.handler.post(next);
	}
}
