/*
 * Plain mutable holder for one media entry: its source path, the name and path of its private
 * copy, store metadata, category, video length, a loaded thumbnail and selection flags; callers
 * read and set every field directly.
 */
package com.sp.smartgallery.free.cache;

import android.graphics.Bitmap;

/**
 * @MediaItem 미디어 정보를 담고 있는 자료구조
 */

public class MediaItem extends BaseEntry {
	public String path;
	public String newFilename; // private file name
	public String privatePath; // private file path

	// Basic
	public long id; // Media ID
	public String title; // Media Title
	public String mimeType; // Media Mime
	public long dateTaken; // Media Date Taken
	public long size; // sort key

	// Category
	public String bucketName; // Category Name, also the chosen folder
	public long bucketId; // Category ID

	public long duration; // only for video
	public Bitmap thumbnail;

	public boolean checked;
	public boolean thumbnailExists;
}
