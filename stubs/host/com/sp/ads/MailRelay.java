package com.sp.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's mail relay server (not reachable): takes the form EmailSender posts
 * (subject, body, to) on 127.0.0.1, keeps each message in messages, logs it and answers "true".
 * start() points EmailSender at it through the system property "mail.relay.url".
 */
public class MailRelay {
	public final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private HttpServer server;

	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/send", this::handle);
		server.start();
		System.setProperty("mail.relay.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/send");
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("mail.relay.url");
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0; ) {
			form.write(buf, 0, n);
		}
		Map<String, String> message = new HashMap<String, String>();
		for (String field : form.toString("UTF-8").split("&")) {
			String[] kv = field.split("=", 2);
			message.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		synchronized (messages) {
			messages.add(message);
		}
		System.out.println("MailRelay: to=" + message.get("to") + " subject=" + message.get("subject") + " body=" + message.get("body"));
		byte[] answer = "true".getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
