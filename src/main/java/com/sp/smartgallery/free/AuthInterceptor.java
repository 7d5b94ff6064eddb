/*
 * Supplies the bearer credential for outgoing HTTP requests: the HTTP client library calls
 * intercept before executing each request, and it sets the Authorization header to "Bearer "
 * followed by the token given at construction.
 */
package com.sp.smartgallery.free;

import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;

class AuthInterceptor implements HttpExecuteInterceptor {

	final CloudClient client;
	private final String token;
	
	AuthInterceptor(CloudClient client, String token)
	{
		this.client = client;
		this.token = token;
	}
	
	@Override
	public void intercept(HttpRequest httpRequest) {
		httpRequest.getHeaders().setAuthorization("Bearer " + token);
	}

}
