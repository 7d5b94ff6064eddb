/*
 * Picks at most one dialog to show at startup: an update notice first, then a rating prompt, with
 * the default shared preferences carrying state between launches. The "version" key holds the last
 * acknowledged versionCode and the "rate" key marks that the rating prompt was answered. Each
 * builder method returns null when its dialog is not due, and the public method shows the first
 * non-null one.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.utils.AdManager;
import com.sp.utils.DialogContentsBuilder;

public class PopupDlgManager {
	public static void showMainPopupMessage(final Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		AlertDialog dlg = null;
		
		// The update notice takes priority, so the rating prompt is only considered on launches
		// where no update dialog was built.
		dlg = getUpdateHistoryPopupDlg(context, pref);
		if( dlg != null ) {
			dlg.show();
			return;
		}
		
		dlg = getRatingPopupDlg(context, pref);
		if( dlg != null ) dlg.show();
	}
	
	private static AlertDialog getUpdateHistoryPopupDlg(Context context, final SharedPreferences pref) {
		AlertDialog dlg = null;
		AlertDialog.Builder ad = null;
		
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			final int version = packageInfo.versionCode;
			final int oldVer = pref.getInt("version", 0);
			if( oldVer < version ) {
				if( oldVer != 0 ) AdManager.createMark();
				// A stored 0 means first run, so the current version is recorded without a dialog;
				// for example, stored 0 and current 12 simply writes 12.
				if( oldVer == 0 ) {
					pref.edit().putInt("version", version).commit();
				} else {
					DialogContentsBuilder contents = new DialogContentsBuilder(context);
					TextView tv = new TextView(context);
					tv.setText(R.string.update_details);
					tv.setTextColor(Color.WHITE);
					tv.setPadding(8, 0, 8, 0);
					contents.addContent(tv);
					
					ad = new AlertDialog.Builder(context);
					try {
						ad.setTitle(R.string.update_title);
						ad.setView(contents.getContents());
						ad.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The version is saved only on OK, so going from a stored 11 to 12
								// and pressing Cancel keeps 11 and shows the notice again on the
								// next launch.
								pref.edit().putInt("version", version).commit();
							}
						}).setNegativeButton(R.string.dialog_cancel, null);
					} catch( Exception e ) {}
				}
			}		
		} catch( Exception e ) {
			
		}
		// A failure in the package lookup or content setup happens before the builder exists, so
		// it leaves ad null and null is returned.
		if (ad != null) dlg = ad.create();
		return dlg;
	}
	
	private static AlertDialog getRatingPopupDlg(final Context context, final SharedPreferences pref) {
		AlertDialog.Builder alert = null;
		boolean rated = pref.getBoolean("rate", false);
		// The prompt requires a positive count from Utils.getHiddenMediaCount for "private_image".
		if( !rated && Utils.getHiddenMediaCount(context, "private_image") > 0 ) {
			long elapsed = pref.getLong(context.getString(R.string.pref_key_install_date_dont_use_ad), 0);
			elapsed = System.currentTimeMillis() - elapsed;
			// 3600000*24*7 = 604,800,000 ms, one week since the stored install date; with no
			// stored date, elapsed is the whole epoch time and this passes.
			if( elapsed > 3600000L*24*7 ) {
				alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.dialog_title_rating);
				alert.setMessage(R.string.dialog_msg_rating);
				alert.setPositiveButton(R.string.dialog_ok, 
				    new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		String url = "market://details?id=" + context.getPackageName();
			    		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			    		try {
			    			context.startActivity(i);
			    		} catch (ActivityNotFoundException e) {
			    			Toast.makeText(context, R.string.toast_msg_app_no_found, Toast.LENGTH_LONG).show();
			    		}
			    		// The flag is set whether or not the store page opened. Dismissing without
			    		// OK leaves it unset, so the prompt can return.
			    		pref.edit().putBoolean("rate", true).commit();
			    	}
			    });
			}
		}
		return alert == null ? null : alert.create();
	}
}
