package com.obvelor.patiotunes;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Starts PatioTunes once for the tests, on a free port and on the iTunes stand-in, as main
 * does but without the window, and sends it requests as a browser does.
 */
class TestServer {
	static final String BROWSER = "Mozilla/5.0 (X11; Linux x86_64)";
	private static int port = -1;

	static synchronized int port() throws IOException {
		if (port < 0) {
			System.setProperty("patiotunes.itunes", "com.obvelor.patiotunes.ITunesStandIn");
			iTunesController.instance().start();
			Cache.createPatioTunesPlaylist();
			Cache.createPatioTunesSearchPlaylist();
			PatioTunesServer.port = 0;
			PatioTunesServer server = new PatioTunesServer();
			port = server.listen();
			Thread thread = new Thread(server);
			thread.setDaemon(true);
			thread.start();
		}
		return port;
	}

	/** The whole answer, status line and headers included. */
	static String get(String path, String userAgent) throws IOException {
		return get(port(), path, userAgent);
	}

	static String get(String path) throws IOException {
		return get(path, BROWSER);
	}

	static String get(int port, String path, String userAgent) throws IOException {
		try (Socket socket = new Socket("localhost", port)) {
			socket.getOutputStream().write(("GET /" + path + " HTTP/1.1\r\nHost: localhost\r\nUser-Agent: " + userAgent + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
