/*
 * Background thread that calls AdManager.refreshAdFlag with the activity it reaches through its
 * ScanStartRunnable owner.
 */
package com.sp.smartgallery.free;

import com.sp.ads.AdManager;

class ScanThread extends Thread {

	final ScanStartRunnable owner;
	
	ScanThread(ScanStartRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		AdManager.refreshAdFlag(this.owner.activity);	
	}

}
