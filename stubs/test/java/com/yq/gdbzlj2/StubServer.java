package com.yq.gdbzlj2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the servers the app posts to, which can't be had here: the statistics login and
 * the game log server (log20151208.gamestudio.example) and the crash report server
 * (crash-report.example). stubs/hosts maps those names to 127.0.0.1, where this listens on port 80.
 * Login answers the settings in stubs/channels/<channel key>.json, or nothing for an unknown
 * channel; the game log keeps the posted data by account and answers 0; the crash report server
 * keeps a report whose signature is the MD5 of the report plus ".cr" and answers an empty body.
 */
public class StubServer {
	public static final Map<String, List<String>> logs = Collections
			.synchronizedMap(new HashMap<String, List<String>>());
	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/game/login.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File settings = new File("stubs/channels",
						fields(exchange.getRequestURI().getRawQuery()).get("channel_key") + ".json");
				answer(exchange, settings.isFile() ? new String(Files.readAllBytes(settings.toPath()),
						StandardCharsets.UTF_8).trim() : "");
			}
		});
		server.createContext("/game/log.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String account = fields(exchange.getRequestURI().getRawQuery()).get("account");
				String data = fields(body(exchange)).get("data");
				synchronized (logs) {
					if (!logs.containsKey(account)) {
						logs.put(account, new ArrayList<String>());
					}
					logs.get(account).add(data);
				}
				answer(exchange, "0");
			}
		});
		server.createContext("/crash/crash_report.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = fields(body(exchange));
				String report = URLDecoder.decode(form.get("dalvorio_crash_report"), "UTF-8");
				String signature = URLDecoder.decode(form.get("dalvorio_crash_sighnature"), "UTF-8");
				if (md5(report + ".cr").equals(signature)) {
					reports.add(report);
					answer(exchange, "");
				} else {
					answer(exchange, "bad signature");
				}
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static Map<String, String> fields(String encoded) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String field : encoded.split("&")) {
			int eq = field.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"),
						URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
