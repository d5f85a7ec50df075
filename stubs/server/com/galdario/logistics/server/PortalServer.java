// Stand-in for the company's server (the portal and its API), which can't be had here: on 127.0.0.1 it keeps
// the device ids posted to it, answers the url call with the url's host and path, and serves a folder's files,
// under /files/ with their length and under /stream/ chunked.
package com.galdario.logistics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalServer {

	public final List<String> deviceTokens = new CopyOnWriteArrayList<String>();
	public final List<Map<String, String>> urlCalls = new CopyOnWriteArrayList<Map<String, String>>();
	private final HttpServer server;

	public PortalServer(File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/send_device_token", exchange -> {
			deviceTokens.add(form(exchange).get("device_token"));
			reply(exchange, 200, "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/send_url_id", exchange -> {
			Map<String, String> call = form(exchange);
			urlCalls.add(call);
			URI url = URI.create(call.get("url"));
			String json = "{\"url_link\":\"" + url.getRawAuthority() + url.getRawPath() + "\"}";
			reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/files/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
			if (file.isFile()) {
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				reply(exchange, 404, new byte[0]);
			}
		});
		// the same files, sent chunked, with no content length
		server.createContext("/stream/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath().substring("/stream/".length()));
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(Files.readAllBytes(file.toPath()));
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
					field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
