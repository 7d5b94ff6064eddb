package com.sp.smartgallery.free;

import android.view.View;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.ArrayList;
import java.util.List;

class ShareClickListener implements View.OnClickListener {
	final ImageViewer v;
	ShareClickListener(ImageViewer v) {
		this.v = v;
	}

	@Override
	public void onClick(View view) {
		// Public paths are shared directly. Private images are looked up first and go through
		// prepareShare.
		if(v.isPublic) {
			List<String> items = new ArrayList();
			items.add(v.imagePaths.get(v.startIndex));
			GalleryActivity.shareFiles(v, items, 0);
		} else {
			MediaItem item = MediaUtils.getPrivateImageInfo(v, v.imagePaths.get(v.startIndex));
			List<BaseEntry> items = new ArrayList();
			items.add(item);
			GalleryActivity.prepareShare(v, v.handler, items, 0);
		}
	}
}
