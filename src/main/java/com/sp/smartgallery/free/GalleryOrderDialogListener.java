/*
 * Dialog choice handler that opens the image viewer on the current image folder's files in a
 * chosen order. It reads the folder from getFolderInfo(0), collects one path per entry of
 * activity.imageFolders, reorders them by the tapped choice and starts the viewer at index 0.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.widget.Toast;

import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.ArrayList;
import java.util.Collections;

class GalleryOrderDialogListener implements DialogInterface.OnClickListener {

	final GalleryActivity activity;
	
	GalleryOrderDialogListener(final GalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		final ArrayList list = new ArrayList();
		final CacheEntry folder = activity.getFolderInfo(0);
		
		// Without a current folder, only an error toast appears and the viewer is not opened.
		if (folder == null)
			Toast.makeText(activity, R.string.toast_msg_unknown_error2, Toast.LENGTH_LONG).show();
		else {
			// Folders with isPrivate false contribute path; private ones contribute privatePath, and
			// !isPrivate is passed on to the viewer.
			if (!folder.isPrivate) {
				for (int i = 0; i < activity.imageFolders.size(); i++) {
					list.add(((MediaItem) activity.imageFolders.get(i)).path);
				}
			} else {
				for (int i = 0; i < activity.imageFolders.size(); i++) {
					list.add(((MediaItem) activity.imageFolders.get(i)).privatePath);
				}
			}
			
			// A which of 1 reverses the list and 2 shuffles it randomly; 0 or any other value
			// keeps the list order.
			if (which == 1)
				Collections.reverse(list);
			
			if (which == 2)
				Collections.shuffle(list);
			
			activity.openImageViewer(list, 0, !folder.isPrivate, true);
		}
	}
}
