package com.sp.smartgallery.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the maker's version server (updates.example, not reachable): serves the files of a
 * folder a run gives it (UpdateCheckTask reads "gallery_free_ver") on 127.0.0.1, a missing file
 * answers 404. start() points UpdateCheckTask at it through the system property
 * "smartgallery.update.host".
 */
public class VersionServer {
	private final File folder;
	private HttpServer server;

	public VersionServer(File folder) {
		this.folder = folder;
	}

	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("smartgallery.update.host", "127.0.0.1:" + server.getAddress().getPort());
	}

	public void stop() {
		// the setting keeps pointing at this machine, where nothing answers now
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
