/*
 * Keeps the shared ServiceBinding's service field in step with the bound ProgressService: it is
 * set from the local binder on connect and cleared on disconnect. UnlockProgressRunnable checks
 * that field for null before each update.
 */
package com.sp.smartgallery.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ProgressServiceConnection implements ServiceConnection {
	
	private final GalleryActivity.ServiceBinding holder;

	ProgressServiceConnection(GalleryActivity.ServiceBinding holder) {
		this.holder = holder;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		this.holder.service = ((ProgressService.LocalBinder)service).getService();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className) {
		this.holder.service = null;
	}

}
