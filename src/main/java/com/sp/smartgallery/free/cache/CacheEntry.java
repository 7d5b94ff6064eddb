package com.sp.smartgallery.free.cache;

import android.graphics.Bitmap;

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
  public int nameColor = 0xFF000000;
  public int sortType;
  
  public boolean isExtMemory;
  
  public int entryType = 0;
}
