package com.sp.smartgallery.free.cache;

import android.graphics.Bitmap;

public class CacheEntry extends BaseEntry {
  public String path;
  public String key;
  public boolean loaded;
  public boolean ready;

  public long fileSize;
  public long lastAccessTime;
  public int width;
  public int height;
  public Bitmap[] bitmaps = new Bitmap[3];
  public int backgroundColor = 0xFF000000;
  public int sampleSize;
  
  public boolean dirty;
  
  public int refCount = 0;
}
