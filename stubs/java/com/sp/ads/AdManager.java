package com.sp.ads;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.smartgallery.free.R;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for AdManager of the maker's ad library (com.sp.ads, not served). The ad service is a
 * plain view that loads nothing over the network. The app counts as purchased once it has saved
 * purchase info (pref_key_purchase_info) after a purchase, and no ad is shown then.
 */
public class AdManager {

	/**
	 * The plain view that stands in for a banner.
	 */
	public static class AdView extends TextView {
		public boolean destroyed;

		public AdView(Context context) {
			super(context);
		}
	}

	public static boolean isPurchased(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(context.getString(R.string.pref_key_purchase_info), null) != null;
	}

	public static boolean shouldShowAd(Context context) {
		return !isPurchased(context);
	}

	public static View createAdView(Context context, ViewGroup parent) {
		AdView adView = new AdView(context);
		adView.setText("Ad");
		adView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 50)));
		return adView;
	}

	public static boolean isAdView(View view) {
		return view instanceof AdView;
	}

	public static void destroyAdView(View view) {
		if (view instanceof AdView) {
			((AdView) view).destroyed = true;
		}
	}

	/**
	 * Marker file on shared storage telling the maker's apps that this device shows ads.
	 */
	private static File adFlagFile() {
		return new File(Environment.getExternalStorageDirectory(), ".sp_ad_flag");
	}

	public static void createAdFlagFile() {
		try {
			adFlagFile().createNewFile();
		} catch (IOException e) {
		}
	}

	/**
	 * Sets the marker while the app is unpaid and removes it once purchased.
	 */
	public static void refreshAdFlag(Context context) {
		if (shouldShowAd(context)) {
			createAdFlagFile();
		} else {
			adFlagFile().delete();
		}
	}
}
