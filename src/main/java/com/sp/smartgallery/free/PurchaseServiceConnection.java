/*
 * Keeps the service's billingService field in step with the binding. It is set from the binder
 * when the connection comes up and set to null when it drops, so code that uses the field must
 * check for null first.
 */
package com.sp.smartgallery.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.a.a.a.a;

class PurchaseServiceConnection implements ServiceConnection {

	final PurchaseCheckService service;

	PurchaseServiceConnection(PurchaseCheckService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		this.service.billingService = a.Stub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.service.billingService = null;
	}
}
