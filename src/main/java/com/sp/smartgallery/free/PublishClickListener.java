/*
 * Handles the viewer's publish action for the image currently shown. For a public image it looks
 * up the media info and opens GalleryActivity's folder chooser, with PublishDoneRunnable to run
 * when done. For a private image it builds a PublishRunnable and either posts it on the handler
 * directly or first asks through a dialog whose OK goes to PublishConfirmListener, depending on a
 * saved preference. A missing path, or missing media info for a public image, ends in a generic
 * error toast.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.utils.DialogContentsBuilder;
import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.ArrayList;
import java.util.List;

class PublishClickListener implements View.OnClickListener {
	final ImageViewer viewer;
	PublishClickListener(ImageViewer viewer) {
		this.viewer = viewer;
	}
	@Override
	public void onClick(View view) {
		boolean success = false;
		// startIndex is the shown image; with an empty list, 0 < 0 fails and only the error toast
		// appears.
		if(viewer.startIndex < viewer.imagePaths.size()) {
			String tmpPath = viewer.imagePaths.get(viewer.startIndex);
			if(tmpPath != null) {
				if(viewer.isPublic) {
					MediaItem item = MediaUtils.getMediaInfoByPath(viewer, tmpPath);
					if(item != null) {
						List<BaseEntry> items = new ArrayList();
						items.add(item);
						Runnable done = new PublishDoneRunnable(this);
						GalleryActivity.showFolderChooser(viewer, 0, items, viewer.handler, false, done, null);
						success = true;
					}
				} else {
					PublishRunnable r = new PublishRunnable(this, tmpPath);
					// success is set before the private item is looked up; a missing private item
					// is found later inside PublishRunnable, and no toast is shown here for it.
					success = true;
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(viewer);
					final String key = viewer.getString(R.string.pref_key_show_publish_confirm_msg_in_imageviewer);
					// The preference defaults to true, so the dialog appears until the user ticks
					// its do-not-show box and presses OK.
					if(prefs.getBoolean(key, true)) {
						DialogContentsBuilder contents = new DialogContentsBuilder(viewer, 0);
						TextView tv = new TextView(viewer);
						tv.setText(R.string.dialog_msg_publish_confirm);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						tv.setTextColor(Color.WHITE);
						tv.setPadding(8, 8, 8, 8);
						contents.addContent(tv);
						contents.addDontShowNext(viewer.getString(R.string.do_not_show_next));
						// Cancel only closes the dialog; r is posted only from
						// PublishConfirmListener on OK.
						new AlertDialog.Builder(viewer)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.dialog_title_notification)
							.setView(contents.getContents())
							.setPositiveButton(R.string.dialog_ok, new PublishConfirmListener(this, contents, prefs, key, r))
							.setNegativeButton(R.string.dialog_cancel, null)
							.show();
					} else
						viewer.handler.post(r);
				}
			}
		}
		if(!success)
			Toast.makeText(viewer, R.string.toast_msg_unknown_error2, Toast.LENGTH_LONG).show();
	}
}
