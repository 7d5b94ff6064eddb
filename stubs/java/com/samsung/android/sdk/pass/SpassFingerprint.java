package com.samsung.android.sdk.pass;

import android.content.Context;

/**
 * Stand-in for the Samsung Pass SDK's fingerprint sensor (device library, not served). The
 * sensor's fingers are kept in the system property "spass.finger.registered"; registerFinger sets
 * it, as the device's registration screen would. No finger is ever read, so identify never ends.
 */
public class SpassFingerprint {
	public interface IdentifyListener {
		void onFinished(int eventStatus);
		void onReady();
		void onStarted();
		void onCompleted();
	}

	public interface RegisterListener {
		void onFinished();
	}

	public SpassFingerprint(Context context) {
	}

	public boolean hasRegisteredFinger() {
		return Boolean.getBoolean("spass.finger.registered");
	}

	public void startIdentify(IdentifyListener listener) {
		listener.onReady();
		listener.onStarted();
	}

	public void cancelIdentify() {
		// nothing to stop: no finger is read
	}

	public String getGuideForPoorQuality() {
		return "Place your finger on the sensor again";
	}

	public void registerFinger(Context context, RegisterListener listener) {
		System.setProperty("spass.finger.registered", "true");
		listener.onFinished();
	}
}
