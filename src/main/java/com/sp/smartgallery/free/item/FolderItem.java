/*
 * Mutable holder for one gallery folder: its location, name, sort type, file count, icon, flags,
 * and up to three preview bitmaps.
 */
package com.sp.smartgallery.free.item;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FolderItem extends GalleryBaseItem
{
	public String absolutePath;
	public long id;

	public String name;
	public int sortType;
	public int fileCount;
	public int iconRes;
	public boolean selection;
	public boolean isPrivate;
	public boolean isExtMemory;
	public long order;
	public int nameColor = Color.BLACK;

	/**
	 * Has three fixed slots, and slots that are never filled stay null.
	 */
	public Bitmap[] thumbnails = new Bitmap[3];
}
