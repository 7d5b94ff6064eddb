/*
 * Handles OK of the image viewer's delete dialog. It deletes the picture at startIndex, then
 * removes it from the viewer's list and either reloads the pager or closes the viewer.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.DialogInterface;

import com.sp.smartgallery.free.database.GalleryDatabase;

class DeleteImageConfirmListener implements DialogInterface.OnClickListener {
	final DeleteClickListener parent;
	DeleteImageConfirmListener(DeleteClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// An empty path list makes OK do nothing.
		if(parent.viewer.imagePaths.size() > 0) {
			boolean success;
			// Public images are removed through MediaStore. Private ones are removed by their
			// database record, and the helper is closed right after.
			if(parent.viewer.isPublic) {
				success = GalleryActivity.deleteImageFromMediaStore(parent.viewer, parent.viewer.imagePaths.get(parent.viewer.startIndex));
			} else {
				GalleryDatabase helper = new GalleryDatabase(parent.viewer);
				success = GalleryActivity.deletePrivateImage(parent.viewer, parent.viewer.imagePaths.get(parent.viewer.startIndex), helper);
				helper.close();
			}
			// The list changes only on success. Deleting index 2 of 3 moves the index to 1.
			if(success) {
				// The result is set before the list changes, so the gallery still sees RESULT_OK
				// when the viewer then closes.
				parent.viewer.setResult(Activity.RESULT_OK);
				parent.viewer.imagePaths.remove(parent.viewer.startIndex);
				if(parent.viewer.imagePaths.size() > 0) {
					if(parent.viewer.startIndex >= parent.viewer.imagePaths.size())
						parent.viewer.startIndex = parent.viewer.imagePaths.size() - 1;
					// When the index still fits, it stays the same. For example, deleting index 1
					// of 3 leaves index 1, which now holds the next picture, and the pager is
					// rebuilt on it.
					parent.viewer.reloadPager();
				} else
					// 이미지 모두 삭제됐으면 창 종료
					parent.viewer.finish();
			}
		}
	}
}
