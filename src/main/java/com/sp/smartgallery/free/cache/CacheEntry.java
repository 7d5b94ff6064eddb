/*
 * Plain mutable record whose public fields are set and read directly; it holds up to three
 * thumbnail bitmaps, a name color that starts as black and an entry type that starts at zero.
 */
package com.sp.smartgallery.free.cache;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CacheEntry extends BaseEntry {
  public String name;
  public String absolutePath;
  public boolean selection;
  public boolean isPrivate;

  public long order;
  public long bucketId;
  public int fileCount;
  public int iconRes;
  public Bitmap[] thumbnails = new Bitmap[3];
  public int nameColor = Color.BLACK;
  public int sortType;
  
  public boolean isExtMemory;
  
  public int entryType = 0;
}
