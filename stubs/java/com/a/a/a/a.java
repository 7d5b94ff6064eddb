package com.a.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stands in for the store's in-app billing binder interface (not served by any registry). Only
 * the calls the app makes: product details, buy intent and purchases, told apart by their
 * arguments. Stub turns a binder from a service connection into the interface; only a binder of
 * this process (a Stub) is served.
 */
public interface a extends IInterface {

	/** Product details: RESPONSE_CODE and DETAILS_LIST (JSON with productId and price). */
	Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** Buy intent: RESPONSE_CODE and BUY_INTENT (a PendingIntent). */
	Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** Owned purchases: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST. */
	Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	public static abstract class Stub extends Binder implements a {
		private static final String DESCRIPTOR = "com.a.a.a.a";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static a asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder from another process gives null here, where an AIDL-generated Stub wraps it
			// in a proxy that forwards calls over transact.
			return (iin instanceof a) ? (a) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
