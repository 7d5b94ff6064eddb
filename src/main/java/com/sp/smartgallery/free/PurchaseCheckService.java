/*
 * Re-checks a saved purchase in the background. onCreate reads the stored purchase info and stops
 * at once when there is none; otherwise CheckPurchaseTask runs, and clearPurchaseInfo resets the
 * stored value. The service cannot be bound, and on destroy it unbinds only if billingService was
 * set.
 */
package com.sp.smartgallery.free;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.a.a.a.a;

public class PurchaseCheckService extends Service {

	String purchaseInfo;
	
	a billingService;
	ServiceConnection serviceConnection = new PurchaseServiceConnection(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 读入支付信息
		purchaseInfo = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_key_purchase_info), null);
		
		if (purchaseInfo == null) {
			stopSelf();
		}
		else {
    		new CheckPurchaseTask(this).execute();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingService != null) unbindService(serviceConnection);
	}

	final void clearPurchaseInfo() {
		// 重设支付状态
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    	editor.putString(getString(R.string.pref_key_purchase_info), null);
    	editor.commit();
	}
	
}
