/*
 * Lets the user buy a monthly, annual or lifetime premium upgrade and checks ownership against a
 * license server. onCreate disables the buttons and shows a loading dialog, then a delayed
 * runnable starts the query, and queryProductDetails posts the prices to the views through
 * handler. A purchase is started by launchPurchase and its result arrives in onActivityResult,
 * where VerifyPurchaseTask sends the signed data to the server. The public static helpers
 * hasPurchase, findPurchaseType and hasPaidAccount need no activity instance and do blocking
 * network I/O, so Android requires them to run off the main thread. The static verified flag lets
 * later checks skip the server.
 */
package com.sp.smartgallery.free;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.a.a.a.a;
import com.sp.utils.DialogContentsBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumUpgradeActivity extends Activity {
	

	/**
	 * Reassigned each time a wait dialog is shown, so only the latest one is held.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Null until assigned; every billing call below dereferences it, so it must be set before any
	 * query or purchase.
	 */
	a billingService;
	ServiceConnection serviceConnection = new BillingServiceConnection(this);
	
	/**
	 * Created during construction on the main thread, so runnables posted from background work
	 * update the views there.
	 */
	Handler handler = new Handler();
	
	Button monthlyButton;
	Button annuallyButton;
	Button lifetimeButton;
	
	/* static */
	private static boolean verified = false; // 是否已通过服务器验证
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preminum_upgrade_main);
		
		// 按钮初始化
		monthlyButton = (Button) findViewById(R.id.premium_upgrade_monthly_btn);
		monthlyButton.setOnClickListener(new MonthlyPurchaseClickListener(this));
		annuallyButton = (Button) findViewById(R.id.premium_upgrade_annually_btn);
		annuallyButton.setOnClickListener(new AnnualPurchaseClickListener(this));
		lifetimeButton = (Button) findViewById(R.id.premium_upgrade_lifetime_btn);
		lifetimeButton.setOnClickListener(new LifetimePurchaseClickListener(this));
		Button oldPaidBtn = (Button) findViewById(R.id.premium_upgrade_old_paid_btn);
		oldPaidBtn.setOnClickListener(new OldPaidClickListener(this));
		
		
		// 进行查询
		setButtonsEnabled(false);
		// The buttons stay disabled and a non-cancelable dialog is shown until prices are known;
		// DelayedQueryRunnable starts the work 200 ms later.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.premium_upgrade_loading_info), true, false);
		handler.postDelayed(new DelayedQueryRunnable(this), 200);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Codes 1000 to 1002 are handled as purchase results; a null data intent, missing purchase
		// data or signature, or unparsable JSON each ends in an error dialog without contacting
		// the server.
		if (requestCode == 1000 || requestCode == 1001 || requestCode == 1002) {
			if (data == null) {
				this.showErrorDialog(false, "Data is null");
				return;
			}
			int responseCode = getResponseCode(data);
			// A purchase counts only when the activity result is RESULT_OK and the response code
			// is 0; the productId from the purchase JSON goes to verification with the raw data
			// and signature.
			if (resultCode == Activity.RESULT_OK && responseCode == 0) {
				final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				if (purchaseData == null || dataSignature == null) {
					this.showErrorDialog(false, "Unknown error");
					return;
				}
				
				try {
					JSONObject purchaseDataJSON = new JSONObject(purchaseData);
					String productId = purchaseDataJSON.getString("productId");
					progressDialog = ProgressDialog.show(this, null, getString(R.string.premium_upgrade_processing), true, false);
					new VerifyPurchaseTask(this, purchaseData, dataSignature, productId).execute();
				} catch (JSONException e) {
					this.showErrorDialog(false, "JSONException");
					return;
				}
			}
			else if (responseCode != 1) {
				// Response code 1 shows nothing; any other case reaching here shows its code, e.g.
				// RESULT_CANCELED with code 0 gives "Response error : 0".
				this.showErrorDialog(false, "Response error : " + responseCode);
			}
		}
		else if (requestCode == 1003) {
			// Request 1003 refreshes the purchase state only on RESULT_OK; other results are
			// ignored.
			if (resultCode == RESULT_OK) {
				queryPurchases();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding happens only once billingService has been set.
		if (billingService != null) unbindService(serviceConnection);
	}
	
	
	
	final void queryPurchases() {

		// Any failure showing the wait dialog is swallowed so the query task still runs.
		try {
			progressDialog = ProgressDialog.show(PremiumUpgradeActivity.this, null, getString(R.string.please_wait), true, false);
		} catch (Throwable e) {}
		
		new QueryDetailsTask(this).execute();
	}
	
	/**
	 * Runs two lookups: subscriptions first, where a non-zero response or a missing DETAILS_LIST
	 * aborts with an exception, then the lifetime item, where a non-zero response just leaves its
	 * price unset. Each matching productId posts one price runnable through handler; other
	 * productIds are ignored.
	 */
	final void queryProductDetails() throws Exception {
		
		try {
			
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add("premium_monthly");
			skuList.add("premium_annually");
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			Bundle skuDetails = billingService.a(3, getPackageName(), "subs", querySkus);
			
			int response = getResponseCode(skuDetails);
			if (response != 0) { // ok
				throw new Exception("Response error : " + response);
			}
			
			if (!skuDetails.containsKey("DETAILS_LIST")) {
				throw new Exception("DETAILS_LIST isn't contains");
			}
			
			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			String price;
			String productId;
			for (String thisResponse : responseList) {
				try {
					JSONObject object = new JSONObject(thisResponse);
					productId = object.getString("productId");
					price = object.getString("price");
					if (productId.equals("premium_monthly")) {
						handler.post(new MonthlyPriceRunnable(this, price));
					}
					else if (productId.equals("premium_annually")) {
						handler.post(new AnnualPriceRunnable(this, price));
					}
				} catch (JSONException e) {
					// One malformed entry aborts the whole query, including the lifetime lookup
					// after it.
					throw new Exception("JSONException");
				}
			}
			
			
			// 查询永久支付商品信息
			skuList.clear();
			skuList.add("premium_lifetime");
			querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			skuDetails = billingService.a(3, getPackageName(), "inapp", querySkus);
			
			response = getResponseCode(skuDetails);
			if (response == 0) { // ok
				
				if (!skuDetails.containsKey("DETAILS_LIST")) {
					throw new Exception("DETAILS_LIST isn't contains");
				}
				
				responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList) {
					try {
						JSONObject object = new JSONObject(thisResponse);
						productId = object.getString("productId");
						price = object.getString("price");
						if (productId.equals("premium_lifetime")) {
							handler.post(new LifetimePriceRunnable(this, price));
						}
					} catch (JSONException e) {
						throw new Exception("JSONException");
					}
				}
			}
			
			
		} catch (RemoteException e) {
			// RemoteException is rewrapped as a plain Exception, so callers handle every failure
			// through one catch.
			throw new Exception("RemoteException");
		}
	}
	
	/**
	 * Only premium_lifetime is a one-time "inapp" item; every other SKU, including unknown ones,
	 * maps to "subs".
	 */
	final String getItemType(String sku) {
		if (sku.equals("premium_lifetime")) {
			return "inapp";
		}
		else {
			return "subs";
		}
	}
	
	/**
	 * Gets a BUY_INTENT PendingIntent from billingService and starts it with requestId, so the
	 * outcome returns to onActivityResult under that code; a non-zero response or a failure to
	 * start throws before any purchase UI appears.
	 */
	final void launchPurchase(String productType, String sku, int requestId, String developerPayload) throws Exception {
		
		try {
			Bundle buyIntentBundle = billingService.a(3, getPackageName(), sku, productType, developerPayload);
			int response = getResponseCode(buyIntentBundle);
			if (response != 0) {
				throw new Exception("Response error : " + response);
			}
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			startIntentSenderForResult(pendingIntent.getIntentSender(),
					requestId, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));
		} catch (IntentSender.SendIntentException e) {
			throw new Exception("SendIntentException");
		} catch (RemoteException e) {
			throw new Exception("RemoteException");
		}
	}
	
	/**
	 * Posts the package name, raw purchase JSON and signature as a UTF-8 form with 5-second
	 * connect and read timeouts. isVerify picks the verifyInappPurchase endpoint, otherwise
	 * verifyInappPurchaseCheck, on the host from the smartgallery.license.host system property or
	 * its default. Any exception returns false. Success sets the static verified flag, which stays
	 * set for the life of the process and lets hasPurchase skip the server.
	 */
	static boolean verifyPurchase(String purchaseData, String dataSignature, String packageName, boolean isVerify) {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		
		String url;
		
		if (isVerify) {
			url = System.getProperty("smartgallery.license.host", "https://vendor.example") + "/license/verifyInappPurchase.php";
		}
		else {
			url = System.getProperty("smartgallery.license.host", "https://vendor.example") + "/license/verifyInappPurchaseCheck.php";
		}
		HttpEntity entity;
		try {
			// A malformed address refuses, as an unreachable one does.
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
			nameValuePairs.add(new BasicNameValuePair("purchaseData", purchaseData));
			nameValuePairs.add(new BasicNameValuePair("signature", dataSignature));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			
			HttpResponse response = httpClient.execute(httpPost);
			entity = response.getEntity();
		} catch (Exception e) {
			return false;
		}
		
		boolean verifyResult = false;
		try {
			if (entity != null) {
				String responseStr = EntityUtils.toString(entity) ;
				// Newlines are stripped and the body passes if it contains "true" anywhere, so
				// both "true\n" and a longer reply holding that word are accepted.
				responseStr = responseStr.replaceAll("\n", "");
				if (responseStr.contains("true")) {
					verifyResult = true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		
		if (verifyResult) {
			PremiumUpgradeActivity.verified = true;
		}
		
		return verifyResult;
	}
	
	/**
	 * Lifetime ("inapp") ownership is checked before subscriptions, so a user holding both gets
	 * "inapp"; null means neither was found. Each check may hit the network.
	 */
	public static String findPurchaseType(Context context, a billingService) throws Exception {
		if (hasPurchase(context, billingService, "inapp")) {
			return "inapp";
		}
		else if (hasPurchase(context, billingService, "subs")) {
			return "subs";
		}
		else {
			return null;
		}
	}
	
	public static boolean hasPurchase(Context context, a billingService, String productType) throws Exception {
		
		try {
			// 检查是否已进行支付
			Bundle ownedItems;
			// Only "inapp" and "subs" are queried; any other type returns false without calling
			// billingService. A non-zero response or a bundle lacking any of the three list keys
			// throws.
			if (productType.equals("inapp") || productType.equals("subs")) {
				ownedItems = billingService.a(3, context.getPackageName(), productType, (String) null);
			}
			else {
				return false;
			}
			
			int response = getResponseCode(ownedItems);
			if (response != 0) {
				throw new Exception("UnknownError");
			}
			
			if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") ||
					!ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") ||
					!ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
				throw new Exception("UnknownError");
			}
			
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(
					"INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> dataSignatureList = ownedItems.getStringArrayList(
					"INAPP_DATA_SIGNATURE_LIST");
			
			// Data and signature are read at the same index, so both lists must be equally long.
			// The first entry with purchaseState 0 decides: true at once if verified is already
			// set, otherwise the server check with isVerify false. Entries in other states are
			// skipped, and if none is 0 the method returns false.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				String purchaseData = purchaseDataList.get(i);
				String dataSignature = dataSignatureList.get(i);
				
				try {
					JSONObject purchaseDataJSON = new JSONObject(purchaseData);
					int purchaseState = purchaseDataJSON.getInt("purchaseState");
					if (purchaseState == 0) { // 购买成功
						if (PremiumUpgradeActivity.verified) {
							return true;
						}
						else {
							try {
								return verifyPurchase(purchaseData, dataSignature, context.getPackageName(), false);
							} catch (Exception e) {
								return true;
							}
						}
					}
				} catch (JSONException e) { // 解析错误
					throw new Exception("UnknownError");
				}
				
			}
		} catch (RemoteException e) {
			throw new Exception("UnknownError");
		}

		
		
		return false;
	}
	
	/**
	 * Joins the names of all accounts of type com.google with "#", e.g. two accounts a and b give
	 * "a#b". With no such account it returns false without any request.
	 */
	public static boolean hasPaidAccount(Context context) {

		// 检测是否有之前付费的帐号
		AccountManager accountmanager = AccountManager.get(context);
		Account[] accounts = accountmanager.getAccountsByType ("com.google");
		String accountStr = "";
		for (int i = 0; i < accounts.length; i++) {
			accountStr += accounts[i].name;
			if (i != accounts.length - 1) {
				accountStr += "#";
			}
		}
		
		if (accountStr.length() != 0) {

			DefaultHttpClient myClient = new DefaultHttpClient();
			HttpParams httpParameters = myClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			
			// The package name sent is fixed instead of taken from the context, and the device's
			// ANDROID_ID is sent with it.
			HttpPost myConnection = new HttpPost(System.getProperty("smartgallery.license.host", "https://vendor.example") + "/license/verifyPaidPurchase.php");

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("accounts", accountStr));
				nameValuePairs.add(new BasicNameValuePair("packageName", "com.sp.smartgallery"));
				nameValuePairs.add(new BasicNameValuePair("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
				myConnection.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				
				HttpResponse response = myClient.execute(myConnection);
				HttpEntity resEntity = response.getEntity();
	
				if (resEntity != null) {
					String responseStr = EntityUtils.toString(resEntity) ;
					responseStr = responseStr.replaceAll("\n", "");
					// A reply with no entity falls through to false, as does any exception.
					return responseStr.contains("true");
				}
			} catch (Exception e) {
				return false;
			}
			
		}
		
		return false;
	}
	
	
	/**
	 * A missing RESPONSE_CODE counts as 0, meaning success; Integer and Long values are narrowed
	 * to int, e.g. Long 7 gives 7; any other type yields -1, which every caller treats as failure.
	 */
	public static int getResponseCode(Bundle inBundle) {
		Object responseCode = inBundle.get("RESPONSE_CODE");
		if (responseCode == null) {
			return 0;
		} else {
			if (responseCode instanceof Integer) {
				return ((Integer) responseCode).intValue();
			} else if (responseCode instanceof Long) {
			    return (int) ((Long) responseCode).longValue();
			} else {
				return -1;
			}
		}
	}
	
	/**
	 * Same mapping for an Intent's extras; an intent with no extras counts as 0.
	 */
	private int getResponseCode(Intent inIntent) {
		Object responseCode = inIntent.getExtras() != null ? inIntent.getExtras().get("RESPONSE_CODE") : null;
		if (responseCode == null) {
			return 0;
		} else {
			if (responseCode instanceof Integer) {
			    return ((Integer) responseCode).intValue();
			} else if (responseCode instanceof Long) {
				return (int) ((Long) responseCode).longValue();
			} else {
				return -1;
			}
		}
	}
	
	/**
	 * 保存支付信息
	 * 
	 * @param purchaseInfo
	 */
	void savePurchaseInfo(String purchaseInfo) {

		// commit writes synchronously, so the value is stored before the refresh runnable is
		// posted.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString(getString(R.string.pref_key_purchase_info), purchaseInfo);
		editor.commit();
		
		handler.post(new RefreshPurchaseStateRunnable(this));
	};
	

	
	/**
	 * The old-paid button is left alone, so it stays usable while the purchase buttons are
	 * disabled.
	 */
	void setButtonsEnabled(boolean enabled) {
		monthlyButton.setEnabled(enabled);
		annuallyButton.setEnabled(enabled);
		lifetimeButton.setEnabled(enabled);
	}
	
	/**
	 * 显示错误对话框
	 * @param finishOnOk
	 * @param msg
	 */
	void showErrorDialog(final boolean finishOnOk, String msg) {

		// The generic error text is followed by the detail after a blank line when msg is
		// non-null; finishOnOk goes to the OK listener.
		final DialogContentsBuilder layout = new DialogContentsBuilder(this);
		
    	TextView textView = new TextView(this);
		textView.setText(getString(R.string.premium_upgrade_error_msg) +
				(msg != null ? ("\n\n" + msg) : ""));
		textView.setTextColor(Color.WHITE);
		int textPadding = 8;
		textView.setPadding(textPadding, textPadding, textPadding, textPadding);
		layout.addContent(textView);
		
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_notification)
		.setView(layout.getContents())
		.setPositiveButton(R.string.dialog_ok, new ErrorDialogOkListener(this, finishOnOk)).show();
	}

}
