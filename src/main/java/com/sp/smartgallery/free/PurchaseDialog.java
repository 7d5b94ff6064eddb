/*
 * Shows a purchase notice and then a chooser of app stores found on the device, launching
 * whichever store the user picks. The notice's OK button calls showStoreList, which detects one
 * store by whether its URI resolves to an activity and another by its installed package name, then
 * always adds the default market entry last. If no store but the market is found, the market opens
 * at once with no chooser. When a store is picked by its launcher activity rather than a URI,
 * getComponentName finds that activity, and a toast asks the user to search manually if none is
 * found.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.utils.DialogContentsBuilder;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDialog {
	/**
	 * Wraps a padded white text view in the DialogContentsBuilder container; OK chains into
	 * showStoreList with the same context, while Cancel has a null listener so it only dismisses.
	 */
	public static void showWithInfoMessage(final Context context) {
			DialogContentsBuilder dialogContents = new DialogContentsBuilder(context);
			TextView content = new TextView(context);
			content.setText(R.string.dialog_message_free);
			content.setTextColor(Color.WHITE);
			content.setPadding(8, 8, 8, 8);
		
			dialogContents.addContent(content);
			
			
			new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_title_notification)
				.setView(dialogContents.getContents())
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						showStoreList(context);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
		
	}
	
	/**
	 * Lists every MAIN/LAUNCHER activity and returns the first one whose package matches exactly,
	 * paired with that activity's class name. Returns null when the package has no launcher
	 * activity or is not installed.
	 */
	private static ComponentName getComponentName(Context context, String playerPackageName) {
		//현재 설치된 어플리케이션 목록을 가져옴.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		
		List<android.content.pm.ResolveInfo> appResolveList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
		
		//플레이어 어플리케이션의 정보를 얻음.
		for (int i = 0; i < appResolveList.size(); i++) {
			if ( appResolveList.get(i).activityInfo.packageName.equals(playerPackageName) ) {
				//현재 요청된 플레이어 프로세스의 컴포넌트명을 만들어 준다.
				return new ComponentName(playerPackageName, appResolveList.get(i).activityInfo.name);
			}
		}
		
		return null;
	}
	
	/**
	 * Exact, case-sensitive scan of all installed packages; returns false when nothing matches or
	 * the list is empty.
	 */
	private static boolean isInstalledPackage(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
		
		for ( int i = 0; i < packageList.size(); i++ ) {
			if ( packageList.get(i).packageName.equals(packageName) )
				return true;
		}
		
		return false;
	}
	
	/**
	 * The labels added here also act as identifiers: the click handler compares each picked item
	 * against the same string literals, so a label must be changed in both places.
	 */
	public static void showStoreList(final Context context) {
		List<String> storeList = new ArrayList<String>();
		
		final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sp.smartgallery"));
		final Intent tstoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tstore://PRODUCT_VIEW/0000254694/0"));
		
		/*
		 * 설치된 앱을 검색하여 설치되어 있는 스토어에 대한 리스트를 제공한다.
		 */
		List<ResolveInfo> tstoreInfo = context.getPackageManager().queryIntentActivities(tstoreIntent, 0);
		
		// This store is detected by whether any activity resolves its URI rather than by package
		// name, so the entry only appears when tstoreIntent can be started.
		if ( tstoreInfo.size() > 0 )
			storeList.add("티스토어(폰결제가능)");
		
		//LGT 'android.lgt.appstore'
		//kt 'com.kt.olleh.istore'
		
		if ( isInstalledPackage( context, "android.lgt.appstore" ) )
			storeList.add("오즈스토어(폰결제가능)");
		
		// Added unconditionally and last, so a list of size 1 means no other store was detected.
		storeList.add("마켓");
		
		/*
		 * 설치된 스토어가 없으면 기본 마켓을 오픈한다.
		 */
		if ( storeList.size() == 1 ) {
			// With only the market available, it opens directly and no chooser is shown.
			context.startActivity(marketIntent);
			return;
		}
		
		//리스트 어레이를 배열로 변환
		final String items[] = new String[storeList.size()];
		storeList.toArray(items);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle("스토어");
		// The item index maps into items, which is final so the anonymous listener can read it.
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				//티스토어 오픈...(폰결제 가능)
				if ( items[item].equals("티스토어(폰결제가능)") ) {
					context.startActivity(tstoreIntent);
					
					Toast.makeText(context, "티스토어는 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
				}
				//올레 마켓 오픈...(폰결제 가능)
				else if ( items[item].equals("올레마켓(폰결제가능)")) {
					// Launches the store through its launcher component; if none is found, the
					// toast below tells the user to open the store and search by hand.
					ComponentName cmpName = getComponentName(context, "com.kt.olleh.istore");
					
					if ( cmpName == null ) {
						Toast.makeText(context, "올레마켓을 실행한후 '스마트 갤러리'로 검색하세요. 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
					}
					else {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						// NEW_TASK starts the store in its own task, and RESET_TASK_IF_NEEDED
						// brings that task up as a home-screen launch would.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					
						i.setComponent(cmpName);
					
						context.startActivity( i );
					
						Toast.makeText(context, "검색어 : '스마트 갤러리', 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
						Toast.makeText(context, "검색어 : '스마트 갤러리', 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
					}
				}
				//오즈 스토어 오픈...(폰결제 가능)
				else if ( items[item].equals("오즈스토어(폰결제가능)")) {
					// Same launch-or-toast path as the branch above, for the package that
					// isInstalledPackage checked when building the list.
					ComponentName cmpName = getComponentName(context, "android.lgt.appstore");
					
					if ( cmpName == null ) {
						Toast.makeText(context, "오즈 스토어를 실행한후 '스마트 갤러리'로 검색하세요. 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
					}
					else {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					
						i.setComponent(cmpName);
					
						context.startActivity( i );
					
						Toast.makeText(context, "검색어 : '스마트 갤러리', 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
						Toast.makeText(context, "검색어 : '스마트 갤러리', 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
					}
				}
				//마켓...(기본으로 구입하는 방법)
				else if ( items[item].equals("마켓")) {
					context.startActivity(marketIntent);
				}
				
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

}
