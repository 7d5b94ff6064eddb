/*
 * Loads thumbnails in the background around the visible window of a scrolling list.
 * ThumbnailScrollListener writes the window, the direction and an abort flag under stateLock and
 * starts a TNLPreloadThread; the thread snapshots the window, loads the visible rows, prefetches
 * one window length on each side and posts adapter refreshes to the GUI handler. Loaded indices
 * are kept in pendingIndices, so their thumbnails can be written to the cache directory and
 * dropped once they fall outside the prefetch range. The thread stops after 3 seconds with nothing
 * loaded and is recreated by the next scroll; setup must run first, since the thread reads the
 * items, activity and handler it supplies.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.AbsListView;

import com.sp.smartgallery.free.adapter.BaseFolderAdapter;
import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailLoader {
	
	/**
	 * One shared loader serves mediaType 0 and a second serves every other value.
	 */
	private static ThumbnailLoader instance;
	private static ThumbnailLoader secondaryInstance;
	/**
	 * Number of visible-window lengths prefetched on each side of the window.
	 */
	private static final int prefetchFactor = 1; 
	
	private TNLPreloadThread loader;
	
	/**
	 * Guards the window fields below, which the scroll listener writes and the loader thread
	 * reads.
	 */
	Object stateLock = new Object();
	/**
	 * Guards the loader field, so starting a thread and a thread clearing itself on idle cannot
	 * interleave.
	 */
	private Object loaderLock = new Object();

	private Activity activity;
	private Handler guiHandler;
	private List<BaseEntry> items;
	
	private boolean isPrivate;
	private int mediaType;
	private boolean useSavedThumb;
	
	BaseFolderAdapter adapter;

	/**
	 * Inclusive bounds of the current prefetch range, recomputed by the loader thread on each pass
	 * with a changed window.
	 */
	private int prefetchStart;
	private int prefetchEnd;

	int firstVisible;
	int visibleCount;
	int totalCount;
	
	/**
	 * Set by the scroll listener when the window changes and cleared by the thread at the start of
	 * each pass; the load loops check it before every row and abandon the pass.
	 */
	boolean abortRequested;
	boolean scrollingDown;
	
	int scrollState;
	
	/**
	 * Last window seen by onScroll; set to -1 when a thread exits, so the next scroll always
	 * counts as a change.
	 */
	int lastFirstVisible;
	int lastVisibleCount;

	/**
	 * Direction of the last scroll, reused when only the visible count changes.
	 */
	boolean lastDirection;
	

	/**
	 * Indices whose MediaItem holds a thumbnail loaded by the thread; recycleOutOfRange and
	 * releaseResources walk this list.
	 */
	private List<Integer> pendingIndices = new ArrayList<>();
	
	public static ThumbnailLoader getInstance(int mediaType) {
		if(mediaType == 0) {
			if (instance == null)
				instance = new ThumbnailLoader();
			return instance;
		}
		
		if (secondaryInstance == null)
			secondaryInstance = new ThumbnailLoader();
		return secondaryInstance;
	}
	
	/**
	 * Stops the instance's thread, clears the thumbnails it recorded and drops the instance, so
	 * the next getInstance for that media type creates a fresh loader that needs setup again.
	 */
	public static void releaseInstance(int mediaType) {
		if (mediaType == 0) {
			if (instance != null) {
				instance.releaseResources();
				instance = null;
			}
		} else {
			if (secondaryInstance != null) {
				secondaryInstance.releaseResources();
				secondaryInstance = null;
			}
		}
		
		System.gc();
	}
	
	
	/**
	 * Resetting firstVisible and visibleCount to 0 empties the window the thread reads until the
	 * next onScroll publishes a new one.
	 */
	public void setup(Activity activity, Handler guiHandler, BaseFolderAdapter adapter, List<BaseEntry> items,
			int mediaType, boolean isPrivate, boolean useSavedThumb) {
		this.activity = activity;
		this.guiHandler = guiHandler;
		this.adapter = adapter;
		this.items = items;
		this.mediaType = mediaType;
		this.isPrivate = isPrivate;
		this.useSavedThumb = useSavedThumb;
		
		this.visibleCount = 0;
		this.firstVisible = 0;
	}
	
	/**
	 * Signals the thread to stop, then clears the thumbnail reference of every pending item;
	 * pendingIndices and items are then set to null, and releaseInstance discards the instance.
	 */
	private void releaseResources() {
		synchronized (loaderLock) {
			if (loader != null) {
				// shutdown only sets the stop flag, which the thread checks at the top of its
				// loop.
				loader.shutdown();
				loader = null;
			}
		}
		
		try {
			for (int i = 0; i < pendingIndices.size(); i += 1) {
				Thread.yield();
				
				int index = pendingIndices.get(i);
				MediaItem item = (MediaItem)items.get(index);
				if (item.thumbnail != null) {
					WeakReference<Bitmap> thumbWeakRef = new WeakReference<>(item.thumbnail);
					item.thumbnail = null;
				}
			} //for i
			pendingIndices.clear();
		} catch (Exception e) {}
		pendingIndices = null;
		
		items = null;
	}

	/**
	 * Each call returns a new listener bound to this loader; all of them write the same shared
	 * window state.
	 */
	public AbsListView.OnScrollListener getScrollListener()
	{
		return new ThumbnailScrollListener(this);
	}

	/**
	 * Starts a thread only when none is running. loaderLock serializes this with the thread
	 * clearing loader when it exits on idle.
	 */
	final void startLoader() {
		synchronized (loaderLock) {
			if (this.loader == null) {
				this.loader = new TNLPreloadThread();
				this.loader.setPriority(Thread.MIN_PRIORITY);
				this.loader.start();
			}
		}

	}

	/**
	 * Unlike startLoader, an existing thread is reset: its last window and idle timer are zeroed,
	 * so unless the window is first 0 with count 0 its next pass treats the window as new, and its
	 * 3-second idle count starts over.
	 */
	public void wakeLoader() {
		synchronized (loaderLock) {
			if (loader != null)
				loader.reset();
			else {
				this.loader = new TNLPreloadThread();
				this.loader.setPriority(Thread.MIN_PRIORITY);
				this.loader.start();
			}
		}
	}
	
	/**
	 * For each pending index, writes an unsaved thumbnail to the cache, then drops it if the index
	 * lies outside front..back inclusive, recycling the bitmap first when recycle is true. A
	 * thumbnail is dropped only after it has been saved, so one whose save failed stays in memory
	 * and is saved again on the next call.
	 */
	public void recycleOutOfRange(int front, int back, boolean recycle) {
		try {
			for (int i = 0; i < pendingIndices.size(); i += 1) {
				Thread.yield();
				
				int index = pendingIndices.get(i);
				MediaItem item = (MediaItem)items.get(index);
				
				if (item.thumbnail != null && !item.thumbnailExists) {
					saveThumbnail(item);
				}
				
				if (item.thumbnailExists && (index < front || index > back) 
						&& item.thumbnail != null) {
					
					if (recycle) {
						item.thumbnail.recycle();
					}
					
					WeakReference<Bitmap> thumbWeakRef = new WeakReference<>(item.thumbnail);
					
					item.thumbnail = null;
					// Removing shifts the later entries down one place, so i steps back to visit
					// the entry now at this position.
					pendingIndices.remove(i);
					i -= 1;
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * The file name is the path hash followed by the id, e.g. hash 123 and id 45 give "12345". On
	 * failure thumbnailExists stays false, so the item is saved again on a later pass.
	 */
	private void saveThumbnail(MediaItem item) {
		try {
			File thumbFile = new File(GalleryActivity.CACHE_DIR, item.path.hashCode() + "" + item.id);
			try (FileOutputStream thumbFos = new FileOutputStream(thumbFile.getPath())) {
				item.thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, thumbFos);
				thumbFos.flush();
			}
			item.thumbnailExists = true;
		} catch(FileNotFoundException e) {
		}
		catch (IOException e) {
		}
	}
	
	/**
	 * Background thread that repeatedly snapshots the window and loads what it needs; other
	 * threads touch it only through reset and shutdown.
	 */
	class TNLPreloadThread extends Thread {
		// enclosing loader, used by the notifier runnables
		final ThumbnailLoader outer = ThumbnailLoader.this;

		/**
		 * Set by shutdown and checked once per loop pass.
		 */
		private boolean stopped;
		private long idleSince;
		/**
		 * Whether this pass loaded at least one thumbnail; drives the idle timer.
		 */
		private boolean loadedAny;
		/**
		 * Window of the last pass that finished without an abort; while the window equals it,
		 * passes load nothing.
		 */
		private int lastFirst;
		private int lastCount;
		
		public void reset() {
			this.lastCount = 0;
			this.lastFirst = 0;
			this.idleSince = 0;
		}
		
		public void run() {
			Thread.yield();
			
			while (!this.stopped) {
				Thread.yield();
				
				int curFirst;
				int curCount;
				int tCount;
				
				this.loadedAny = false;
				
				synchronized (stateLock) {
					curFirst = ThumbnailLoader.this.firstVisible;
					curCount = ThumbnailLoader.this.visibleCount;
					tCount = ThumbnailLoader.this.totalCount;
					
					// Clearing the flag inside the lock ties it to this snapshot: a scroll after
					// this point sets it again and aborts the pass that follows.
					ThumbnailLoader.this.abortRequested = false;
				}
				
				// A pass whose window matches the last completed one loads nothing, so an
				// unchanged window counts toward the idle timeout.
				if ((lastFirst != curFirst) || (lastCount != curCount)) {
					// Example with factor 1: first 20, count 10, total 100 gives start max(20-10,
					// 0) = 10 and end min(29+10, 99) = 39, inclusive.
					ThumbnailLoader.this.prefetchStart = (curFirst <= 0) ? 0 : Math.max(curFirst - prefetchFactor *
							curCount, 0);
					ThumbnailLoader.this.prefetchEnd = (curFirst + curCount - 1 >= tCount) ? tCount - 1 : Math.min(curFirst + curCount - 1 
								+ prefetchFactor * curCount, tCount - 1);
					
					try {
						// The visible rows load first, then the side the user is scrolling toward
						// is prefetched before the other.
						loadRange(curFirst, curCount);
						
						if (ThumbnailLoader.this.scrollingDown) {
							preloadForward(curFirst, curCount, tCount, ThumbnailLoader.this.prefetchEnd);
							preloadBackward(curFirst, curCount, tCount, ThumbnailLoader.this.prefetchStart);
						} else {
							preloadBackward(curFirst, curCount, tCount, ThumbnailLoader.this.prefetchStart);
							preloadForward(curFirst, curCount, tCount, ThumbnailLoader.this.prefetchEnd);
						}
						
						// Reached only when no abort exception was thrown, so an aborted window is
						// tried again on a later pass.
						this.lastFirst = curFirst;
						this.lastCount = curCount;
					} catch (Exception e) {
					}
					// Runs even after an abort, with the range computed for this pass; recycle is
					// false, so bitmaps are released but not recycled.
					recycleOutOfRange(ThumbnailLoader.this.prefetchStart, ThumbnailLoader.this.prefetchEnd, false);
				}
				
				// the thread ends after 3 seconds without loading anything
				if (!this.loadedAny) {
					// loadedAny is set by loadItem when a thumbnail actually loaded. The timer
					// therefore starts on the first pass that loads nothing, and any later load
					// resets it.
					if (this.idleSince == 0) {
						this.idleSince = System.currentTimeMillis();
					} else {
						long currentTime = System.currentTimeMillis();
						
						if (currentTime - this.idleSince > 3000) {
							// Clearing loader under loaderLock lets startLoader and wakeLoader
							// create a new thread.
							synchronized (loaderLock) {
								shutdown();
								loader = null;
							}
							break;
						}
					}
				} else {
					this.idleSince = 0;
				}
			}
			
			// -1 makes the next onScroll see a changed window and start a thread again. The window
			// itself is kept, as a scroll may have set it for a thread it started meanwhile.
			ThumbnailLoader.this.lastFirstVisible = ThumbnailLoader.this.lastVisibleCount = -1;
		} //run
		
		
		/**
		 * Loads from the normal thumbnail source, or for private items decodes the saved
		 * thumbnail; a successful load records the index for later saving and release.
		 */
		private void loadItem(MediaItem item, int index) {
			if(!ThumbnailLoader.this.isPrivate) {
				item.thumbnail = GalleryActivity.loadThumbnail(activity, ThumbnailLoader.this.mediaType, item, useSavedThumb);
			} else {
				item.thumbnail = GalleryActivity.decodeSavedThumbnail(ThumbnailLoader.this.mediaType, item);
			}
			
			if (item.thumbnail != null) {
				ThumbnailLoader.this.pendingIndices.add(index);
				this.loadedAny = true;
			}
		}
		
		
		/**
		 * Loads the visible rows starting from the edge the user is scrolling toward: bottom up
		 * when scrolling down, top down otherwise. One LoadCompleteNotifier is posted at the end
		 * if any row not covered by a periodic refresh was attempted, and an abort throws to end
		 * the whole pass.
		 */
		private void loadRange(int first, int count) throws Exception {
			boolean doNotify = false;
			
			if (ThumbnailLoader.this.scrollingDown) {
				for (int i = (first + count - 1); i >= first; i -= 1) {
					if (ThumbnailLoader.this.abortRequested) {
						throw new Exception();
					}
					
					if (loadIfMissing(i)) {
						doNotify = true;
					}
				}
			} else {
				for (int i = first; i < (first + count); i += 1) {
					if (ThumbnailLoader.this.abortRequested) {
						throw new Exception();
					}
					
					if (loadIfMissing(i)) {
						doNotify = true;
					}
				}
			}
			
			if (doNotify) {
				guiHandler.post(new LoadCompleteNotifier(this));
			}
		} //loadRange
		
		/**
		 * Returns true when the row had no thumbnail and a load was tried, whether or not it
		 * succeeded, except at indices 7, 14, 21 and so on, which post a PeriodicNotifier at once
		 * and return false. For example, loading rows 10 to 20 refreshes immediately at 14 and
		 * leaves the other rows to the refresh at the end of the range.
		 */
		private boolean loadIfMissing(int index) {
			boolean doNotify = false;
			MediaItem item = (MediaItem)items.get(index);
			
			if (item.thumbnail == null) {
				loadItem(item, index);
				doNotify = true;
				
				// refresh the adapter right away at every 7th index
				if (index % 7 == 0 && index != 0) {
					guiHandler.post(new PeriodicNotifier(this));
					doNotify = false;
				}
			}
			Thread.yield();
			
			return doNotify;
		}
		
		/**
		 * Prefetches rows from just below the window through pEnd inclusive; no refresh is posted,
		 * so these rows show at the next adapter refresh. Skipped when the window already reaches
		 * the last row.
		 */
		private void preloadForward(int curFirst, int curCount, int tCount, int pEnd) throws Exception {
			if (curFirst + curCount < tCount) {
				for (int i = (curFirst + curCount); i <= pEnd; i += 1) {
					if (ThumbnailLoader.this.abortRequested) {
						throw new Exception();
					}
					MediaItem item = (MediaItem)items.get(i);
					
					if (item.thumbnail == null) {
						loadItem(item, i);
					}
					
					Thread.yield();
				}
			}
		}
		
		/**
		 * Prefetches rows from just above the window down to pStart inclusive, nearest first;
		 * skipped when the window starts at row 0.
		 */
		private void preloadBackward(int curFirst, int curCount, int tCount, int pStart) throws Exception {
			if (curFirst - 1 >= 0) {
				for (int i = (curFirst - 1); i >= pStart; i -= 1) {
					if (ThumbnailLoader.this.abortRequested) {
						throw new Exception();
					}
					MediaItem item = (MediaItem)items.get(i);
					
					if (item.thumbnail == null) {
						loadItem(item, i);
					}
					
					Thread.yield();
				}
			}
		}
		
		
		public void shutdown() {
			this.stopped = true;
		}
	} //TNLPreloadThread

}
