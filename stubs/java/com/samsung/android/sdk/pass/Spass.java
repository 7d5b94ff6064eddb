package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung Pass SDK (device library, not served). Off a Samsung device the SDK
 * reports itself unsupported, and so does this unless a run sets the system property
 * "spass.supported" to true.
 */
public class Spass {
	public static final int DEVICE_FINGERPRINT = 0;

	public void initialize(Context context) throws SsdkUnsupportedException {
		if (!Boolean.getBoolean("spass.supported")) {
			throw new SsdkUnsupportedException("Samsung Pass is not supported on this device");
		}
	}

	public boolean isFeatureEnabled(int type) {
		return type == DEVICE_FINGERPRINT;
	}
}
