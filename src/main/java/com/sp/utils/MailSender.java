/*
 * Sends mail by posting a UTF-8 form with subject, body and to fields to an HTTP endpoint, then
 * reports whether the reply contains "true". Before each request the endpoint URL is decrypted
 * from hex ciphertext with Triple DES, using a key built from a hex constant. Failures in key
 * setup, decryption or the request are thrown to the caller. The per-call client is shut down
 * whether the call succeeds or fails.
 */
package com.sp.utils;

import java.security.Key;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MailSender {

	public boolean sendMail(String subject, String body, String recipients) throws Exception {
		HttpClient client = new DefaultHttpClient();

		final String YOULCHOI = "212d591571796f5378112e5145616e61416a217151796a11";
		// The key constant is converted with ByteUtils.toBytes in base 16 before it becomes a
		// DESede key spec.
		KeySpec keySpec = new DESedeKeySpec(ByteUtils.toBytes(YOULCHOI, 16));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		Key skey = keyFactory.generateSecret(keySpec);
		// "DESede" names no mode or padding, so the provider defaults apply, and they must match
		// those used to make the ciphertext below.
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.DECRYPT_MODE, skey);

		// The mail endpoint URL is stored encrypted and decrypted here
		String postUrl = new String(cipher.doFinal(ByteUtils.toBytes("fcef4c629ac9ea908abf38d29133364714892ea16d9cd68c10ad65f590aa8ec849a4ee1481ab11ead3f0cd47404e845b2ceef340ff07df2e", 16)));
		HttpPost post = new HttpPost(postUrl);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("subject", subject));
		params.add(new BasicNameValuePair("body", body));
		params.add(new BasicNameValuePair("to", recipients));
		// recipients is sent as a single field exactly as given and is not split here.
		UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);

		post.setEntity(ent);
		try {
			HttpResponse responsePost = client.execute(post);
			HttpEntity resEntity = responsePost.getEntity();
			if (resEntity != null) {
				// Newlines are removed first, and any reply containing "true" anywhere counts as
				// success. A missing entity returns false.
				return EntityUtils.toString(resEntity).replaceAll("\n", "").contains("true");
			}
			return false;
		} finally {
			// Runs after the return or an exception and releases this client's connections.
			client.getConnectionManager().shutdown();
		}
	}
}
