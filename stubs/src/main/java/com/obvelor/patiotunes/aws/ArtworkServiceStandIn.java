/*
 * Stand-in for the artwork web service that AmazonSearch asks, long gone: a small HTTP server
 * on loopback that answers ItemSearch requests (Title, Artist, SearchIndex) from stubs/catalog.txt
 * in the XML that AmazonSearch parses, and serves the catalog's images from stubs/artwork.
 * PatioTunes reaches it as its HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT),
 * so requests for any host arrive here. Start: java ... ArtworkServiceStandIn PORT
 */
package com.obvelor.patiotunes.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ArtworkServiceStandIn {
	private static final File FOLDER = new File(System.getProperty("user.dir"), "stubs");

	public static void main(String[] args) throws IOException {
		System.out.println("Artwork web service stand-in on port " + start(Integer.parseInt(args[0])));
	}

	/** Starts the server on loopback; returns its port. */
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ArtworkServiceStandIn::handle);
		server.start();
		return server.getAddress().getPort();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		String type;
		if (path.equals("/onca/xml")) {
			body = itemSearch(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
			type = "text/xml";
		} else if (name.endsWith(".gif") && new File(FOLDER, "artwork/" + name).isFile()) {
			body = Files.readAllBytes(new File(FOLDER, "artwork/" + name).toPath());
			type = "image/gif";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static HashMap query(String rawQuery) {
		HashMap params = new HashMap();
		for (String pair : String.valueOf(rawQuery).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** The catalog's items of the search index whose title (and artist, when asked) hold every word asked for. */
	static String itemSearch(HashMap params) throws IOException {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ItemSearchResponse><Items>");
		StringBuffer items = new StringBuffer();
		int total = 0;
		for (String line : Files.readAllLines(new File(FOLDER, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (line.startsWith("#") || f.length < 5 || !f[0].equals(params.get("SearchIndex"))
				|| !holds(f[2], (String) params.get("Title")) || !holds(f[1], (String) params.get("Artist"))) {
				continue;
			}
			total++;
			items.append("<Item><ASIN>" + total + "</ASIN><" + f[4] + "Image><URL>http://images.amazon.com/images/P/" + f[3]
				+ "</URL></" + f[4] + "Image><ItemAttributes><Artist>" + escape(f[1]) + "</Artist><Title>" + escape(f[2])
				+ "</Title></ItemAttributes></Item>");
		}
		return xml.append("<TotalResults>" + total + "</TotalResults>" + items + "</Items></ItemSearchResponse>").toString();
	}

	// Whether the text holds every word of the words asked for; nothing asked for is held by all
	private static boolean holds(String text, String asked) {
		List words = Arrays.asList(text.toLowerCase().split("[^a-z0-9]+"));
		for (String word : String.valueOf(asked).toLowerCase().split("[^a-z0-9]+")) {
			if (asked != null && word.length() > 0 && !words.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
