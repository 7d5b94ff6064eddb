/*
 * As an HttpRequestInitializer, it runs for each request the client builds and gives that request
 * a new AuthInterceptor.
 */
package com.sp.smartgallery.free;

import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

/**
 * Sets up each Drive request: AuthInterceptor adds the account's token.
 */
class CloudClient implements HttpRequestInitializer {

	final Context context;
	private final String token;

	CloudClient(Context context, String token) {
		this.context = context;
		// The token is fixed here, so using a different token needs a new CloudClient.
		this.token = token;
	}

	@Override
	public void initialize(HttpRequest request) {
		request.setInterceptor(new AuthInterceptor(this, this.token));
	}
}
