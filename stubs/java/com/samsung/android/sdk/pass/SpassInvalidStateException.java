package com.samsung.android.sdk.pass;

/**
 * Stand-in for the Samsung Pass SDK's exception (device library, not served).
 */
public class SpassInvalidStateException extends IllegalStateException {
	public SpassInvalidStateException(String message) {
		super(message);
	}
}
