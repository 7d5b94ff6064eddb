package com.sp.ads;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the maker's mail library (not served). Posts subject, body and recipient as a UTF-8
 * form to the mail relay named by the system property "mail.relay.url"; the send succeeded when
 * the relay answers "true".
 */
public class EmailSender {
	public boolean sendEmail(String subject, String body, String to) throws Exception {
		String form = "subject=" + URLEncoder.encode(subject, "UTF-8")
				+ "&body=" + URLEncoder.encode(body, "UTF-8")
				+ "&to=" + URLEncoder.encode(to, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(
				System.getProperty("mail.relay.url", "http://mail-relay.example/send")).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0; ) {
			answer.write(buf, 0, n);
		}
		in.close();
		return answer.toString("UTF-8").replaceAll("\n", "").contains("true");
	}
}
