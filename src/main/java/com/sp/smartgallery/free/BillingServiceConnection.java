/*
 * The ServiceConnection used when DelayedQueryRunnable binds the billing service. On connect it
 * wraps the binder through a.Stub, stores it on the activity and starts queryPurchases. On
 * disconnect the stored reference is set back to null.
 */
package com.sp.smartgallery.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.a.a.a.a;

/**
 * Keeps the billing binder on the premium screen and starts the query once it is connected.
 */
class BillingServiceConnection implements ServiceConnection {

	final PremiumUpgradeActivity activity;

	BillingServiceConnection(PremiumUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.billingService = a.Stub.asInterface(service);
		// the loading dialog gives way to the query's own dialog
		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
		}
		// The service reference is stored before this call, so queryPurchases can use
		// billingService.
		this.activity.queryPurchases();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.billingService = null;
	}
}
