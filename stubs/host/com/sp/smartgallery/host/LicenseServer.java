package com.sp.smartgallery.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the maker's licence server (vendor.example/license/..., purchase verification and
 * old paid accounts): on 127.0.0.1 it refuses every request with "false". start() points the app
 * at it through the system property "smartgallery.license.host".
 */
public class LicenseServer {
	private static HttpServer server;
	public static volatile int requests;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/license/", LicenseServer::refuse);
			server.start();
		}
		System.setProperty("smartgallery.license.host", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	private static void refuse(HttpExchange exchange) throws IOException {
		requests++;
		exchange.getRequestBody().readAllBytes();
		byte[] body = "false\n".getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
