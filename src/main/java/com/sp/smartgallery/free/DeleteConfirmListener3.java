package com.sp.smartgallery.free;

import android.app.Activity;
import android.content.DialogInterface;

import com.sp.smartgallery.free.database.GalleryDatabase;

class DeleteConfirmListener3 implements DialogInterface.OnClickListener {
	final DeleteClickListener parent;
	DeleteConfirmListener3(DeleteClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// An empty path list makes OK do nothing.
		if(parent.v.imagePaths.size() > 0) {
			boolean success;
			// Public images are removed through MediaStore. Private ones are removed by their
			// database record, and the helper is closed right after.
			if(parent.v.isPublic) {
				success = GalleryActivity.deleteImageFromMediaStore(parent.v, parent.v.imagePaths.get(parent.v.startIndex));
			} else {
				GalleryDatabase helper = new GalleryDatabase(parent.v);
				success = GalleryActivity.deletePrivateImage(parent.v, parent.v.imagePaths.get(parent.v.startIndex), helper);
				helper.close();
			}
			// The list changes only on success. Deleting index 2 of 3 moves the index to 1.
			if(success) {
				parent.v.setResult(Activity.RESULT_OK);
				parent.v.imagePaths.remove(parent.v.startIndex);
				if(parent.v.imagePaths.size() > 0) {
					if(parent.v.startIndex >= parent.v.imagePaths.size())
						parent.v.startIndex = parent.v.imagePaths.size() - 1;
					parent.v.reloadPager();
				} else
					// 이미지 모두 삭제됐으면 창 종료
					parent.v.finish();
			}
		}
	}
}
