/*
 * Shares the image currently shown in the viewer. A public image's path goes straight to
 * GalleryActivity.shareFiles. A private image is first looked up by path and passed as a one-item
 * list to GalleryActivity.prepareShare, together with the viewer's handler.
 */
package com.sp.smartgallery.free;

import android.view.View;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.ArrayList;
import java.util.List;

class ShareClickListener implements View.OnClickListener {
	final ImageViewer viewer;
	ShareClickListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void onClick(View view) {
		if(viewer.isPublic) {
			List<String> items = new ArrayList();
			// startIndex must be a valid index into imagePaths here; this method does not check
			// it.
			items.add(viewer.imagePaths.get(viewer.startIndex));
			GalleryActivity.shareFiles(viewer, items, 0);
		} else {
			MediaItem item = MediaUtils.getPrivateImageInfo(viewer, viewer.imagePaths.get(viewer.startIndex));
			List<BaseEntry> items = new ArrayList();
			items.add(item);
			GalleryActivity.prepareShare(viewer, viewer.handler, items, 0);
		}
	}
}
