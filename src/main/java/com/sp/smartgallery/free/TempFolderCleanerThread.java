/*
 * Background thread that goes through every storage path from StorageUtils and empties, then
 * deletes, the .smartgallery_temp folder under each one.
 */
package com.sp.smartgallery.free;

import java.io.File;

/**
 * .smartgallery_temp 폴더의 임시 파일들을 제거합니다.
 */
class TempFolderCleanerThread extends Thread {
	final GalleryActivity activity;

	TempFolderCleanerThread(GalleryActivity activity) {
		this.activity = activity;
	}

	public void run() {
		String[] paths = StorageUtils.getStoragePaths(activity);
		for(int i = 0; i < paths.length; i++) {
			File tempFile = new File(paths[i] + "/" + "/" + ".smartgallery_temp");
			if(tempFile.exists() && tempFile.isDirectory()) {
				File[] children = tempFile.listFiles();
				// Files go first because File.delete removes a directory only when it is empty; a
				// subfolder that is not empty stays, and so does the temp folder.
				for(int j = 0; j < children.length; j++)
					children[j].delete();
				tempFile.delete();
			}
		}
	}
}
