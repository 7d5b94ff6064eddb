/*
 * Loads list thumbnails on a background thread around the visible window and releases those that
 * scroll far outside it. One manager exists per media type: type 0 gets one shared instance and
 * every other value gets a second. init must supply the adapter, handler and item list before
 * scrolling starts. The scroll listener records the window under mSyncScrollState and starts a
 * NewLoader if none is running. The loader loads visible rows, then preloads one window above and
 * below, ordered by scroll direction. It posts adapter refreshes through the handler, saves and
 * drops thumbnails outside the range, and exits after three seconds without new loads. mLoadedList
 * holds the indices whose items currently have a bitmap.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.AbsListView;

import com.sp.smartgallery.free.adapter.GalleryBaseArrayAdapter;
import com.sp.smartgallery.free.item.GalleryBaseItem;
import com.sp.smartgallery.free.item.MediaItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailManager {
	
    //preloading 하는 아이템의 크기 설정. 보이는 아이템 수의 배수
    private static int PRE_LOAD_SIZE = 1;

    //------------------------------------------------------------
    
    private List<Integer> mLoadedList;
    
    private Activity mActivity;
    
    /**
     * Adapter refreshes are posted here because the loader thread must not touch the adapter
     * directly.
     */
    private Handler mHandler;
    private GalleryBaseArrayAdapter mAdapter;
    private int mMediaType;
    private boolean mIsPrivate;
    private boolean mUseCache;
    
    /**
     * Indexed by list position; every element is cast to MediaItem when loaded or cleaned.
     */
    private List<GalleryBaseItem> mWorkingItemList;
    /**
     * The running loader, or null; read and replaced only while holding mSyncNewLoader.
     */
    private NewLoader mNewLoader;
    
    private Object mSyncNewLoader = new Object();
    /**
     * Guards the window fields below so the loader reads first, count and total as one consistent
     * snapshot.
     */
    private Object mSyncScrollState = new Object();
    
    //------------------------------------------------------------
    //스크롤시에 전에 보이던 정보 설정 변수
    private int mBeforeVisible;
    /**
     * Last window seen by the listener, used to ignore repeated onScroll calls; the loader resets
     * these to -1 on exit so the next event is never skipped.
     */
    private int mBeforeFirst;
    private boolean mBeforeIsDownScroll;
    
    //최종적으로 보이는 정보 설정 변수
    private int mFirstVisible;
    private int mVisibleItem;
    private int mTotalItem;
    private boolean mIsDownScroll;
    /**
     * Set by the listener and cleared when the loader snapshots the window; the load loops abort
     * their pass as soon as it becomes true again.
     */
    private boolean mIsScrollUpdate;
    
    //로드된 썸네일 위치 설정.
    private int mPrevFirst;
    private int mPrevLast;
    
    private int mScrollState;
    
    
    private static ThumbnailManager mImageThumbnailManager = null;
    private static ThumbnailManager mVideoThumbnailManager = null;
    
    //--------------------------------------------------------------
    
    public ThumbnailManager() {
    	mLoadedList = new ArrayList<Integer>();
    }
    
    /**
     * Created lazily; 0 selects the image manager and any other value the video manager.
     */
    public static ThumbnailManager getInstance(int mediaType) {
    	if ( mediaType == 0 ) {
    		if ( mImageThumbnailManager == null ) {
    			mImageThumbnailManager = new ThumbnailManager();
    		}
    		return mImageThumbnailManager;
    	}
    	else {
    		if ( mVideoThumbnailManager == null ) {
    			mVideoThumbnailManager = new ThumbnailManager();
    		}
    		return mVideoThumbnailManager;
    	}
    }
    
    /**
     * Closes and discards the instance, so the next getInstance builds a fresh one that needs init
     * again.
     */
    public static void release(int mediaType) {
    	if ( mediaType == 0 ) {
    		if ( mImageThumbnailManager != null ) {
    			mImageThumbnailManager.close();
    			mImageThumbnailManager = null;
    		}
    	}
    	else {
    		if ( mVideoThumbnailManager != null ) {
    			mVideoThumbnailManager.close();
    			mVideoThumbnailManager = null;
    		}
    	}
    	
    	System.gc();
    }
    
    //--------------------------------------------------------------
    public void init(Activity activity, Handler handler, GalleryBaseArrayAdapter adapter, List<GalleryBaseItem> items, 
    			int mediaType, boolean isPrivate, boolean useCache) {
    	// The loader thread reads these fields, so init must run before the first scroll event can
    	// start it.
    	mActivity = activity;
    	mHandler = handler;
    	mAdapter = adapter;
    	mWorkingItemList = items;
    	mMediaType = mediaType;
    	mIsPrivate = isPrivate;
    	mUseCache = useCache;
    	
    	// Resets the window to empty, so a loader started before any scroll has nothing to load.
    	mVisibleItem = 0;
    	mFirstVisible = 0;
    }
    
    /**
     * Stops the loader and recycles every tracked bitmap; any exception is swallowed, so both
     * lists are still dropped afterwards.
     */
    private void close() {
    	synchronized (mSyncNewLoader) {
			if ( mNewLoader != null ) {
				mNewLoader.stopLoad();
				mNewLoader = null;
			}
		}
    	
    	try {
    		for ( int position = 0; position < mLoadedList.size(); position ++ ) {
    			Thread.yield();
    		
    			int index = mLoadedList.get(position).intValue();
    			MediaItem item = (MediaItem)mWorkingItemList.get(index);
    		
				if ( item.thumbnail != null ) {
					item.thumbnail.recycle();
					item.thumbnail = null;
				}
			}
			
			mLoadedList.clear();
    	}
    	catch(Exception e) {
    	}
		
		mLoadedList = null;
		mWorkingItemList = null;
    }
    
    /**
     * Each call returns a new listener, but all of them share this manager's state.
     */
    public AbsListView.OnScrollListener getOnScrollListner() {
    	return new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, final int scrollState) {
				mScrollState = scrollState;
								
				// On reaching idle, a full refresh lets rows pick up thumbnails loaded during the
				// scroll.
				if ( mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
					
					mAdapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount) {
				// An unchanged first row and row count means there is nothing new to load.
				if ( mBeforeFirst == firstVisibleItem && mBeforeVisible == visibleItemCount )
					return;
				
				boolean isDownScroll;
				// Moving the first row from 30 to 34 means scrolling down; the same first row with
				// a changed count keeps the previous direction.
				if ( mBeforeFirst == firstVisibleItem ) {
					isDownScroll = mBeforeIsDownScroll;
				}
				else if ( mBeforeFirst < firstVisibleItem ) {
					isDownScroll = true;
				}
				else {
					isDownScroll = false;
				}
				
				synchronized (mSyncScrollState) {
					mBeforeFirst = mFirstVisible = firstVisibleItem;
					mBeforeVisible = mVisibleItem = visibleItemCount;
					mTotalItem = totalItemCount;
					mBeforeIsDownScroll = mIsDownScroll = isDownScroll;
					
					mIsScrollUpdate = true;
				}
				
				requestLoad();
			}
		};
    }
    
    /**
     * An already running loader picks up the new window itself through mIsScrollUpdate, so only a
     * missing loader is started.
     */
    private void requestLoad() {
    	//로드를 중단한 스레드를 다시 실행...
    	synchronized (mSyncNewLoader) {
    		if ( mNewLoader == null ) {
    			mNewLoader = new NewLoader();
    			mNewLoader.setPriority(Thread.MIN_PRIORITY);
    			mNewLoader.start();
    		}
    	}
    }
    
    /**
     * Like requestLoad, except that a running loader has its window memory and idle timer reset,
     * forcing a reload even of an unchanged window.
     */
    public void reflash() {
    	//로드를 중단한 스레드를 다시 실행...
    	synchronized (mSyncNewLoader) {
    		if ( mNewLoader == null ) {
    			mNewLoader = new NewLoader();
    			mNewLoader.setPriority(Thread.MIN_PRIORITY);
    			mNewLoader.start();
    		}
    		else {
    			mNewLoader.reflash();
    		}
    	}
    }
    
    /**
	 * 전체를 돌면서 사용하지 않는 썸네일을 해제하여 메모리 회수
	 * @param exStart
	 * @param exLast
	 * @param recycle
	 */
    public void saveAndCleanThumbnail(int exStart, int exLast, boolean recycle) {

    	// Saves any uncached bitmap to disk first, then drops bitmaps outside [exStart, exLast]
    	// only once they are cached, so they can be rebuilt from the file.
    	try {
    		for ( int position = 0; position < mLoadedList.size(); position ++ ) {
    			Thread.yield();
    		
    			int index = mLoadedList.get(position).intValue();
				MediaItem item = (MediaItem)mWorkingItemList.get(index);
				
				//저장이 되어 있지 않으면 저장.
				if ( item.thumbnail != null && item.thumbnailCache == false ) {
					savePublicMediaThumbnail(item);
				}
			
				//현재 프리로드 범위가 아니면 release.
				if ( item.thumbnailCache && (index < exStart || index > exLast) && item.thumbnail != null ) {
					// The loader passes false, so the bitmap is only unreferenced, not recycled.
					if ( recycle ) {
						item.thumbnail.recycle();
					}
					
					new WeakReference<Bitmap>(item.thumbnail);
					item.thumbnail = null;
					
					//업데이트된 썸네일의 위치를 삭제.
					mLoadedList.remove(position);
					// Removing shifts the next entry into this slot, so the index steps back to
					// avoid skipping it.
					position--;
				}
			}
    	}
    	catch(Exception e) {
    		
    	} 
    }
    
    
    /**
	 * 해당 사진의 썸네일을 파일로서 저장
	 * @param item
	 */
	private void savePublicMediaThumbnail(MediaItem item) {
		try {
			// The cache file name is the path's hashCode as a string followed by the item id,
			// inside GalleryActivity.CACHE_DIR.
			File file = new File(GalleryActivity.CACHE_DIR, String.valueOf(item.path.hashCode()) + item.id);
			try (FileOutputStream fOut = new FileOutputStream(file.getPath())) {
				item.thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				
				fOut.flush();
			}
			
			// Set only after the write and flush succeed; after a failed write the flag stays
			// false, so a later pass saves again.
			item.thumbnailCache = true;
		}
		catch(FileNotFoundException e) {
			
		}
		catch(IOException e) {
			
		}
	}
	
	

	
	//============================================================================
	class ScrollInfo {
    	public int firstVisible;
    	public int visibleItem;
    	public int totalItem;
    	public boolean isDownScroll;
    }
    
	/**
	 * Background thread that repeats load passes until stopLoad is called or it stays idle for
	 * more than three seconds.
	 */
	class NewLoader extends Thread {

		private boolean mStop;
		
		/**
		 * True when the current pass loaded at least one bitmap; drives the idle timer.
		 */
		private boolean mIsWork;
		/**
		 * Time the current idle stretch began, or 0 while loads keep happening.
		 */
		private long mWorkEndTime;
		
		/**
		 * Window this thread last loaded fully; starting at 0,0 makes a first pass over an empty
		 * window do nothing.
		 */
		private int mBeforeVisibleInLoader = 0;
	    private int mBeforeFirstInLoader = 0;
		
		public void reflash() {
			mBeforeVisibleInLoader = 0;
	    	mBeforeFirstInLoader = 0;
	    	mWorkEndTime = 0;
		}
		
		@Override
		public void run() {
			Thread.yield();
			
			while ( mStop == false ) {
				Thread.yield();
				
				int visibleItem;
				
				mIsWork = false;
				
				int firstVisible;
				int totalItem;
				
				//스크롤시 전역변수를 동기화
				synchronized (mSyncScrollState) {
					firstVisible = mFirstVisible;
					visibleItem = mVisibleItem;
					totalItem = mTotalItem;
					
					mIsScrollUpdate = false;
				}
				
				//지난번과 다르면 로드 해야 하는 상황임.
				if ( mBeforeFirstInLoader != firstVisible ||  mBeforeVisibleInLoader != visibleItem ) {
					/*
					 * Preload를 시작해야할 범위 설정
					 */
					mPrevFirst = firstVisible <= 0 ? 0 : Math.max(firstVisible - PRE_LOAD_SIZE * visibleItem, 0);
					// With PRE_LOAD_SIZE 1, 10 visible rows, first row 30 and 100 items, the range
					// is 20 to 49. The first row never goes below 0, and the last row is capped at the
					// last index, totalItem - 1.
					mPrevLast = firstVisible + visibleItem - 1 >= totalItem ? totalItem - 1
							: Math.min(firstVisible + visibleItem - 1 + PRE_LOAD_SIZE * visibleItem, totalItem - 1);
					
					// A scroll update aborts by exception before the window below is recorded, so
					// the next iteration retries with the new window.
					try {
						//보이는 부분 로드...현재 보이는 부분의 썸네일을 로드함.
						loadVisibleItem(firstVisible, visibleItem);
						
						// Preloads in the scroll direction first, since those rows will appear
						// next.
						if ( mIsDownScroll ) {
							loadInvisibleItemDown(firstVisible, visibleItem, totalItem, mPrevLast);
							loadInvisibleItemUp(firstVisible, visibleItem, totalItem, mPrevFirst);
						}
						else {
							loadInvisibleItemUp(firstVisible, visibleItem, totalItem, mPrevFirst);
							loadInvisibleItemDown(firstVisible, visibleItem, totalItem, mPrevLast);
						}
						
						mBeforeFirstInLoader = firstVisible;
						mBeforeVisibleInLoader = visibleItem;
					}
					catch(Exception e) {
						
					}
					
					/*
					 * 해당 범위 밖의 썸네일 삭제
					 */
					saveAndCleanThumbnail(mPrevFirst, mPrevLast, false);
				}
				
	    		//사진이 업데이트 되었었는지 검사.
	    		
	    		if ( mIsWork ){
	    			// Any successful load cancels the idle countdown.
	    			mWorkEndTime = 0;
	    		}
	    		else {
	    			if ( mWorkEndTime == 0 ) {
	    				// The first idle pass only starts the clock; the thread exits on a later
	    				// pass once more than 3000 ms have passed.
	    				mWorkEndTime = System.currentTimeMillis();
	    			}
	    			else {
	    				//마지막 사진 로드 후 3초가 경과하면 스레드를 중단.
	    				if ( System.currentTimeMillis() - mWorkEndTime > 3000 ) {
	    					// Clearing mNewLoader under the lock lets the next requestLoad start a
	    					// new thread.
	    					synchronized (mSyncNewLoader) {
	    						stopLoad();
	    						mNewLoader = null;
	    					}
	    			
	    					break;
	    				}
	    			}
	    		}
			}
			
			//----------------------------------------------------------
			//스크롤 정보 초기화 (the window itself is kept, as a scroll may have set it for a
			// thread it started meanwhile)
			mBeforeFirst = mBeforeVisible = -1;
			
			
		}
		
		//썸네일을 가져오기.
		private void retrieveThumbnail(MediaItem info, int index) {
			// Private items are decoded from their saved thumbnail; others go through
			// loadThumbnail with the cache flag.
			if ( mIsPrivate == false ) {
				info.thumbnail = GalleryActivity.loadThumbnail(mActivity, mMediaType, info, mUseCache);
			}
			else {
				info.thumbnail = GalleryActivity.decodeSavedThumbnail(mMediaType, info);
			}
			
			// Only non-null results are tracked, so a failed load is retried on a later pass.
			if ( info.thumbnail != null ) {
				mLoadedList.add(index);
				mIsWork = true;
			}
		}
		
		//현재 보이는 아이템 실제 로드 포지션
		private void loadVisibleItem(int firstVisible, int visibleItem) throws Exception {
	    	// Returns after posting at most one final refresh; when scrolling down, rows are
	    	// loaded from the bottom of the window upward.
	    	boolean isNotify = false;
	    	
	    	if ( mIsDownScroll ) {
		    	for ( int loop = firstVisible + visibleItem - 1; loop >= firstVisible; loop = loop - 1 ) {
					if ( mIsScrollUpdate )
						throw new Exception();
					
					if ( load(loop) )
						isNotify = true;
				}
	    	}
	    	else {
	    		for ( int loop = firstVisible; loop < firstVisible + visibleItem; loop = loop + 1 ) {
					if ( mIsScrollUpdate )
						throw new Exception();
					
	    			if ( load(loop) )
	    				isNotify = true;
				}
	    	}
			
			if ( isNotify ) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
			}
	    }
		
		//실질적 로드 부분
		private boolean load(int loop) {
			boolean isNotify = false;
			
			MediaItem item = (MediaItem)mWorkingItemList.get(loop);
			if ( item.thumbnail == null ) {
				retrieveThumbnail(item, loop);
				
				isNotify = true;
				
				// Each loaded index divisible by 7, except 0, posts a refresh at once. Loading
				// rows 10 to 19 therefore posts at 14, then once more at the end.
				if ( loop % 7 == 0 && loop != 0 ) {
					//보여지기전에 미리 보여주기...
					mHandler.post(new Runnable() {
					
						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});
					
					isNotify = false;
				}
			}
			
			Thread.yield();

			return isNotify;
		}
		
		
		//현재 안보이는 경우...아래로 스크롤 했을때 보일 경우
	    private void loadInvisibleItemDown(int firstVisible, int visibleItem, int totalItem, int prevLast) throws Exception {
	    	MediaItem info;
	    	
			//보이는 범위 아래쪽 아이템 프리로드 작업
			int scrollEndForDown;
			
			// With first 90, 10 visible and 100 total, 100 >= 100, so nothing lies below to
			// preload.
			if ( firstVisible + visibleItem >= totalItem ) {
				scrollEndForDown = -1;
			}
			else {
				scrollEndForDown = prevLast;
			}
			
			if ( scrollEndForDown != -1 ) {
				for ( int loop = firstVisible + visibleItem; loop <= scrollEndForDown; loop = loop + 1 ) {
					if ( mIsScrollUpdate )
						throw new Exception();
					
					info = (MediaItem)mWorkingItemList.get(loop);
					
					if ( info.thumbnail == null ) {
						retrieveThumbnail(info, loop);
					}
					
					Thread.yield();
				}
			}
	    }
	    
	    private void loadInvisibleItemUp(int firstVisible, int visibleItem, int totalItem, int prevFirst) throws Exception {
	    	MediaItem info;
	    	
			//보이는 범위 위쪽 아이템 프리로드 작업
			int scrollEndForUp;
			
			// The row just above the window; a window starting at 0 has nothing above it.
			int top = firstVisible - 1;
			if ( top < 0 ) {
				scrollEndForUp = -1;
			}
			else {
				scrollEndForUp = prevFirst;
			}
			
			if ( scrollEndForUp != -1 ) {
				// With first 30 and prevFirst 20, this loads rows 29 down to 20.
				for ( int loop = top; loop >= scrollEndForUp; loop = loop - 1 ) {
					if ( mIsScrollUpdate )
						throw new Exception();
					
					info = (MediaItem)mWorkingItemList.get(loop);
					
					if ( info.thumbnail == null ) {
						retrieveThumbnail(info, loop);
					}
					
					Thread.yield();
				}
			}
	    }
	    
	    //-----------------------------------------------------------------
	    
		public void stopLoad() {
			// Only sets a flag; the thread ends after its current pass returns to the loop check.
			mStop = true;
		}
	}
	

}
