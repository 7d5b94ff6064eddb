/*
 * Completion hook for FileRecovery. When recovery ends, it reloads the gallery's folder list,
 * keeping the current folder view type.
 */
package com.sp.smartgallery.free;

class FolderReloadCallback extends FileRecovery.CompletionCallback {
	final GalleryActivity activity;

	FolderReloadCallback(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	void onComplete() {
		// Any media type other than 0 loads folders in mode 1.
		int mode = activity.getMediaType() == 0 ?
				0 : 1;
		activity.loadFolders(mode, activity.folderViewType);
	}
}
