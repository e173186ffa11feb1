package com.obvelor.patiotunes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelor.patiotunes.aws.ArtworkServiceStandIn;
import com.obvelor.patiotunes.util.Resource;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Starts PatioTunes once for the tests, on a free port and on the iTunes stand-in, as main
 * does but without the window, and sends it requests as a browser does.
 */
class TestServer {
	/**
	 * Not a handheld agent, so pages use the shared layout.
	 */
	static final String BROWSER = "Mozilla/5.0 (X11; Linux x86_64)";
	private static int port = -1;

	/**
	 * Starts the server once for all tests; synchronized so callers from several tests share it.
	 * Port 0 asks for a free port, and listen returns the one bound.
	 */
	static synchronized int port() throws IOException {
		if (port < 0) {
			System.setProperty("patiotunes.itunes", "com.obvelor.patiotunes.ITunesStandIn");
			Resource.ARTWORK_DIR.mkdirs();
			iTunesController.instance().start();
			// The PatioTunes playlists the command actions work on.
			Cache.createPatioTunesPlaylist();
			Cache.createPatioTunesSearchPlaylist();
			PatioTunesServer.port = 0;
			PatioTunesServer server = new PatioTunesServer();
			port = server.listen();
			Thread thread = new Thread(server);
			thread.setDaemon(true);
			// A daemon thread lets the JVM exit when the tests end.
			thread.start();
		}
		return port;
	}

	/** Starts the stand-in for the artwork web service and makes it the JVM's HTTP proxy. */
	static synchronized void artworkService() throws IOException {
		// Done only once. http.proxyHost and http.proxyPort are the standard Java proxy
		// properties, so the artwork searches' HTTP requests go to ArtworkServiceStandIn.
		if (System.getProperty("http.proxyPort") == null) {
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", String.valueOf(ArtworkServiceStandIn.start(0)));
		}
	}

	static void assertHas(String page, String... parts) {
		for (String part : parts) {
			assertTrue("missing " + part, page.contains(part));
		}
	}

	static void assertLacks(String page, String... parts) {
		for (String part : parts) {
			assertFalse("unexpected " + part, page.contains(part));
		}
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
			// The answer is read until the server closes the socket, which its "Connection: close"
			// answers do.
			socket.getOutputStream().write(("GET /" + path + " HTTP/1.1\r\nHost: localhost\r\nUser-Agent: " + userAgent + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
