package com.samsung.android.sdk;

/**
 * Stand-in for the Samsung Pass SDK's exception (device library, not served): thrown by
 * Spass.initialize when the device has no Samsung Pass support.
 */
public class SsdkUnsupportedException extends Exception {
	public SsdkUnsupportedException(String message) {
		super(message);
	}
}
