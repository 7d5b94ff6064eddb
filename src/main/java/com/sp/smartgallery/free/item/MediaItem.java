package com.sp.smartgallery.free.item;

import android.graphics.Bitmap;

/**
 * @MediaItem 미디어 정보를 담고 있는 자료구조
 */

public class MediaItem extends GalleryBaseItem {
	public String path;
	public String newFileName;
	public String newFilePath;
	public String thumbFilePath;

	// Basic
	public long id; // Media ID
	public String title; // Media Title
	public String mimeType; // Media Mime
	public long dateTaken; // Media Date Taken

	// Category
	public String bucketName; // Category Name
	public long bucketId; // Category ID

	public long duration; // only for video
	public Bitmap thumbnail;

	public boolean selection;
	public boolean thumbnailCache;
}
