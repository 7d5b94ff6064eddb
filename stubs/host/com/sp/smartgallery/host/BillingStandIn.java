package com.sp.smartgallery.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.a.a.a.a;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;

/**
 * Stand-in for the store's in-app billing service (com.android.vending), which this host lacks.
 * It answers unpaid: no purchases, product details with prices, and a buy request ends with no
 * purchase (RESPONSE_CODE 1, canceled: nobody here can confirm one). Only a test's own call to
 * setPaid makes it list a purchase; the licence server still has to verify that one.
 * register() makes it the service that the app's billing bind intent reaches under Robolectric.
 */
public class BillingStandIn extends Service {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String[][] PRODUCTS = {
		{ "premium_monthly", "subs", "$0.99" },
		{ "premium_annually", "subs", "$7.99" },
		{ "premium_lifetime", "inapp", "$14.99" } };

	private static volatile String paidProduct;

	/** For tests only: the store then lists a purchase of this product (null: none). */
	public static void setPaid(String productId) {
		paidProduct = productId;
	}

	public static void register(Application application) {
		Intent intent = new Intent(BIND_ACTION).setPackage("com.android.vending");
		IBinder binder = Robolectric.buildService(BillingStandIn.class, intent).create().get().onBind(intent);
		Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", BillingStandIn.class.getName()), binder);
	}

	private static String typeOf(String productId) {
		for (String[] product : PRODUCTS) {
			if (product[0].equals(productId)) return product[1];
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new a.Stub() {
			@Override
			public Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) {
				ArrayList<String> details = new ArrayList<String>();
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
					for (String[] product : PRODUCTS) {
						if (product[0].equals(sku) && product[1].equals(type)) {
							details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + product[2] + "\"}");
						}
					}
				}
				Bundle result = new Bundle();
				result.putInt("RESPONSE_CODE", 0);
				result.putStringArrayList("DETAILS_LIST", details);
				return result;
			}

			@Override
			public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle result = new Bundle();
				// 4 item unavailable, 7 already owned, 1 canceled
				int code = !type.equals(typeOf(sku)) ? 4 : sku.equals(paidProduct) ? 7 : 1;
				result.putInt("RESPONSE_CODE", code);
				return result;
			}

			@Override
			public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> items = new ArrayList<String>();
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				String paid = paidProduct;
				if (paid != null && type.equals(typeOf(paid))) {
					items.add(paid);
					data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + paid + "\",\"purchaseState\":0,\"purchaseToken\":\"stand-in\"}");
					signatures.add("unsigned");
				}
				Bundle result = new Bundle();
				result.putInt("RESPONSE_CODE", 0);
				result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
				result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return result;
			}
		};
	}
}
