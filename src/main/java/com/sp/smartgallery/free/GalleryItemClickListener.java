package com.sp.smartgallery.free;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.locktype.LockScreen;

import java.util.List;
import java.util.Random;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
			
	final GalleryActivity activity;
	private final int sectionIndex;
	private final List<BaseEntry> items;
	
	GalleryItemClickListener(final GalleryActivity activity, final List<BaseEntry> items, final int sectionIndex) {
		this.activity = activity;
		this.items = items;
		this.sectionIndex = sectionIndex;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position must be a valid index into items.
		final CacheEntry entry = (CacheEntry) items.get(position);
		
		// Entries with isPrivate false load at once; private entries go through GalleryUnlockRunnable,
		// posted directly only while runningLock is true.
		if (entry.isPrivate == false) {
			if (sectionIndex == 0)
				activity.imageFolder = entry;
			else
				activity.videoFolder = entry;
			activity.loadFolderContents(sectionIndex, entry.bucketId);
		} else {
			Runnable work = new GalleryUnlockRunnable(this, sectionIndex, entry);

			if (activity.runningLock)
				activity.handler.post(work);
			else {
				// Ask the lock screen to unlock first; the pending work runs once it reports back
				activity.pendingWork = activity.new PendingWork();
				// The number is in 0..999 and is sent as EXTRA_UNLOCK_WORK_NUMBER alongside the
				// stored work.
				activity.pendingWork.workNumber = (new Random()).nextInt(1000);
				activity.pendingWork.action = work;
				Intent intent = new Intent(activity, LockScreen.class);
				intent.putExtra("EXTRA_UNLOCK_WORK_TYPE", 1);
				intent.putExtra("EXTRA_UNLOCK_WORK_NUMBER", activity.pendingWork.workNumber);
				// Request code 3; the zero transitions suppress the activity animation.
				activity.startActivityForResult(intent, 3);
				activity.overridePendingTransition(0, 0);
			}
		}
	}
}
