/*
 * Runs the program: main loads the XML settings, starts the iTunes controller, creates the two
 * PatioTunes playlists, opens the server socket, shows the window and then serves HTTP requests on
 * one extra thread, one connection at a time. For each request, serve turns the path into a name
 * that either picks a servlet from a fixed list, created once by reflection and given proxy
 * request and response objects, or a plain file of the web root or artwork folder. The settings
 * are static fields that servlets read and change through the getters and setters. They are
 * written back after each ptcOptions request and when the window closes. listen must run before
 * showWindow, getAddress and editPreferences, which read the socket's port.
 */
package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.BrowserLauncher;
import com.obvelor.patiotunes.util.Build;
import com.obvelor.patiotunes.util.FileManager;
import com.obvelor.patiotunes.util.ImageHelper;
import com.obvelor.patiotunes.util.Resource;
import com.obvelor.patiotunes.util.VerbiageHelper;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.kxml.Attribute;
import org.kxml.kdom.Document;
import org.kxml.kdom.Element;
import org.kxml.parser.XmlParser;

/**
 * The PatioTunes program: its settings, its window, and the small web server that hands each
 * request to one of the servlets or serves a file of the web root or of the artwork folder.
 */
public class PatioTunesServer implements Runnable {

	public static void main(String[] args) {
		// Must come before listen, which opens the socket on the port read here; with no settings
		// file the field default 8080 stays.
		loadSettings();
		Resource.ARTWORK_DIR.mkdirs();
		// The program cannot go on without iTunes, so a controller that fails to start ends the
		// process with status 1 before any socket is opened.
		if (!iTunesController.instance().start()) {
			System.exit(1);
		}
		Cache.createPatioTunesPlaylist();
		Cache.createPatioTunesSearchPlaylist();

		PatioTunesServer server = new PatioTunesServer();
		try {
			// Binding fails here, before the window exists, so the message is shown with no parent
			// frame.
			server.listen();
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(null, "PatioTunes cannot listen on port " + port + ": " + e.getMessage());
			System.exit(1);
		}
		// Comes after listen because the window's address label reads the bound socket's port.
		server.showWindow();
		// run blocks in accept, so it gets its own thread; the main thread goes on to the trial
		// wizard and then returns.
		new Thread(server).start();
		if (Build.isTrial()) {
			// Runs after showWindow, which creates the menuBar field that handlePurchase updates.
			server.handlePurchase();
		}
	}

	//-----------------------------------------------------
	// Web server
	//-----------------------------------------------------

	/**
	 * Opens the server socket on the configured port; returns the port it listens on.
	 */
	int listen() throws IOException {
		// Returning getLocalPort lets a caller learn the real port when the configured one is 0
		// and the system picks a free one.
		serverSocket = new ServerSocket(port);
		// The trial limit in serve is measured from this moment, so each listen starts a new
		// session.
		sessionStart = System.currentTimeMillis();
		return serverSocket.getLocalPort();
	}

	/**
	 * Serves the requests, one at a time, until the socket is closed.
	 */
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				// accept throws once the socket is closed from elsewhere; the catch below prints
				// the trace only while the socket is still open.
				Socket socket = serverSocket.accept();
				try {
					// A client that connects and sends nothing must not hold up the others
					socket.setSoTimeout(5000);
					serve(socket);
				}
				finally {
					// Each response ends by closing the connection, which matches the Connection:
					// close header and lets clients with no Content-Length know the body has
					// ended.
					socket.close();
				}
			}
			catch (Exception e) {
				if (!serverSocket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void serve(Socket socket) throws Exception {
		// ISO-8859-1 maps every byte to one char, so no header byte can fail to decode; the
		// percent-escapes of the path are decoded as UTF-8 further down.
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		// A client that closes without sending gives null here; one that sends nothing hits the
		// 5000 ms timeout, and run catches that exception.
		String requestLine = in.readLine();
		if (requestLine == null) {
			return;
		}
		final HashMap params = new HashMap();
		String line;
		// Headers are read up to the blank line. Only User-Agent is kept, stored among the
		// parameters so that a servlet can read it through getParameter.
		while ((line = in.readLine()) != null && line.length() > 0) {
			// 11 is the length of "user-agent:", so the value starts right after the colon.
			if (line.toLowerCase().startsWith("user-agent:")) {
				params.put("User-Agent", line.substring(11).trim());
			}
		}
		// For "GET /pt?mode=playlist HTTP/1.0" the target is "/pt?mode=playlist"; a request line
		// with no space falls back to "/".
		String[] parts = requestLine.split(" ");
		String target = (parts.length > 1) ? parts[1] : "/";
		int q = target.indexOf('?');
		// substring(1) drops the leading slash, giving "pt" in the example. Decoding comes before
		// findFile's check, so "..%2Fpom.xml" becomes "../pom.xml" and is refused for its slash.
		String name = URLDecoder.decode((q < 0) ? target.substring(1) : target.substring(1, q), "UTF-8");
		if (q >= 0) {
			// "a=plt&track=3" yields a to plt and track to 3; a pair with no '=' maps its key to
			// "", and '+' decodes to a space, so "Let+It+Be" becomes "Let It Be".
			String[] pairs = target.substring(q + 1).split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				String key = URLDecoder.decode((eq < 0) ? pairs[i] : pairs[i].substring(0, eq), "UTF-8");
				// Empty keys are skipped and the first value of a key wins, so a query parameter
				// can neither repeat a key nor replace the User-Agent taken from the headers.
				if (key.length() > 0 && !params.containsKey(key)) {
					params.put(key, (eq < 0) ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
				}
			}
		}

		OutputStream out = socket.getOutputStream();
		// Checked before any servlet or file, so past the limit no request has any effect and
		// every request, files included, gets only this page.
		if (Build.isTrial() && System.currentTimeMillis() - sessionStart > Build.TRIAL_MAX_MILLIS_PER_SESSION) {
			writePage(out, "200 OK", "The PatioTunes trial session is over. Restart PatioTunes to go on, or purchase it to remove this limit.");
			return;
		}
		// A request for "/" goes to Constants.TARGET_SERVLET in the default mode, e.g. defaultMode
		// 0 gives mode "playlist", unless the query already names a mode.
		if (name.length() == 0) {
			name = Constants.TARGET_SERVLET;
			if (!params.containsKey("mode")) {
				params.put("mode", MODES[defaultMode]);
			}
		}

		// Names outside SERVLETS give null and fall through to the file lookup.
		Servlet servlet = getServlet(name);
		if (servlet != null) {
			// Nothing is written before the servlet runs, so its output through this writer is the
			// whole response, status line included.
			final PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			ClassLoader loader = getClass().getClassLoader();
			// The request answers getParameter from the parsed map and every other method with
			// null, so servlets can use only getParameter; the response likewise answers only
			// getWriter.
			ServletRequest request = (ServletRequest) Proxy.newProxyInstance(loader, new Class[] { ServletRequest.class },
				(proxy, method, methodArgs) -> method.getName().equals("getParameter") ? params.get(methodArgs[0]) : null);
			ServletResponse response = (ServletResponse) Proxy.newProxyInstance(loader, new Class[] { ServletResponse.class },
				(proxy, method, methodArgs) -> method.getName().equals("getWriter") ? writer : null);
			servlet.service(request, response);
			// PrintWriter buffers, so without this flush the servlet's output could be lost when
			// run closes the socket.
			writer.flush();
			// The options servlet changes the static settings, and saving right after it keeps
			// those changes across a restart.
			if (name.equals("ptcOptions")) {
				saveSettings();
			}
			return;
		}

		File file = findFile(name);
		if (file == null) {
			// '&' is escaped first so that the "&lt;" produced for '<' is not escaped again, and
			// the echoed name cannot add markup to the page.
			writePage(out, "404 Not Found", "Not found: " + name.replace("&", "&amp;").replace("<", "&lt;"));
			return;
		}
		// The whole file is read into memory so its length can be sent as Content-Length.
		byte[] content = Files.readAllBytes(file.toPath());
		// The type is guessed from the extension, e.g. "play.gif" gives image/gif; an unknown
		// extension is sent as application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		out.write(("HTTP/1.0 200 OK\r\nServer: PatioTunes\r\nConnection: close\r\nContent-Type: "
			+ ((type != null) ? type : "application/octet-stream") + "\r\nContent-Length: " + content.length + "\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(content);
		out.flush();
	}

	private static void writePage(OutputStream out, String status, String message) throws IOException {
		// Writes status, headers, a blank line and the body; with no Content-Length the client
		// reads the body until the connection closes.
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
		writer.println("HTTP/1.0 " + status);
		writer.println("Server: PatioTunes");
		writer.println("Date: " + new Date());
		writer.println("Connection: close");
		writer.println("Content-Type: text/html");
		writer.println("");
		writer.println("<html><head><title>PatioTunes</title></head><body>" + message + "</body></html>");
		writer.flush();
	}

	// A servlet of the unnamed package, created once
	private Servlet getServlet(String name) throws Exception {
		// Only the fixed list can be loaded, so a name such as "ptcTrack" gives a 404 even if a
		// class of that name exists.
		if (!Arrays.asList(SERVLETS).contains(name)) {
			return null;
		}
		Servlet servlet = (Servlet) servlets.get(name);
		if (servlet == null) {
			// The name is looked up as a class of the unnamed package, created with its
			// no-argument constructor and given init(null) once; later requests reuse the cached
			// instance.
			servlet = (Servlet) Class.forName(name).getDeclaredConstructor().newInstance();
			servlet.init(null);
			servlets.put(name, servlet);
		}
		return servlet;
	}

	// A plain file name of the web root or of the artwork folder, else null
	private static File findFile(String name) {
		// Any name holding a separator or starting with "." is refused, so only direct children of
		// the two folders and no hidden files can be served.
		if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith(".")) {
			return null;
		}
		// The web root is tried first, so a name present in both folders gets the web root's file.
		File[] folders = { new File(Constants.WEB_ROOT), Resource.ARTWORK_DIR };
		for (int i = 0; i < folders.length; i++) {
			File file = new File(folders[i], name);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	private static final String[] SERVLETS = { "pt", "ptc", "ptcArtist", "ptcSearch", "ptTrack", "ptOptions", "ptcOptions", "ptHelp" };
	/**
	 * Indexed by defaultMode; the order fixes which stored number picks which mode.
	 */
	private static final String[] MODES = { "playlist", "artist", "search" };
	private final HashMap servlets = new HashMap();
	private ServerSocket serverSocket;
	/**
	 * Package-visible so that a test can move it back past the trial limit without waiting.
	 */
	long sessionStart;

	//-----------------------------------------------------
	// Window
	//-----------------------------------------------------

	private void showWindow() {
		appFrame = new BasicDialog();
		appFrame.setTitle(VerbiageHelper.getText("APP_NAME"));
		menuBar = new BasicMenuBar(this);
		menuBar.setPurchaseMenuVisible(Build.isTrial());
		appFrame.setJMenuBar(menuBar);

		JPanel panel = new JPanel(new BorderLayout(8, 8));
		panel.setBorder(new EmptyBorder(16, 16, 16, 16));
		// getAddress needs the bound socket, which is why listen comes first.
		panel.add(new JLabel("<html>Open this address in the browser of your handheld:<br><b>" + getAddress() + "</b></html>"), BorderLayout.CENTER);
		final JButton refresh = new JButton("Refresh Library", ImageHelper.getImage("BTN_REFRESH"));
		refresh.setDisabledIcon(ImageHelper.getImage("BTN_REFRESH_OFF"));
		// The button stays disabled while Cache.reset runs on its own thread, so the Swing event
		// thread is not blocked and the reset cannot be started twice from the button.
		refresh.addActionListener(e -> {
			refresh.setEnabled(false);
			new Thread(() -> {
				Cache.reset();
				// Swing components must be changed on the event thread, hence invokeLater rather
				// than enabling the button from the worker thread.
				SwingUtilities.invokeLater(() -> refresh.setEnabled(true));
			}).start();
		});
		panel.add(refresh, BorderLayout.SOUTH);
		appFrame.getContentPane().add(panel);

		// Closing does nothing by itself; the listener saves the settings and ends the iTunes
		// controller before exiting with status 0.
		appFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		appFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				saveSettings();
				iTunesController.instance().end();
				System.exit(0);
			}
		});
		appFrame.setSize(420, 200);
		appFrame.setVisibleInCenter(true);
	}

	// The address of this machine on the home network
	private String getAddress() {
		// Starts from "localhost", then the local host address, and each non-loopback IPv4 address
		// of any interface replaces it, so the last one found wins.
		String host = "localhost";
		try {
			host = InetAddress.getLocalHost().getHostAddress();
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
						host = a.getHostAddress();
					}
				}
			}
		}
		catch (IOException e) {
		}
		return "http://" + host + ":" + serverSocket.getLocalPort() + "/";
	}

	/**
	 * Shows the activation wizard; hides the Purchase menu once a code is accepted.
	 */
	public void handlePurchase() {
		new ActivationWizard().setVisible(true, true);
		// The Purchase menu is hidden only when Build reports the program is no longer a trial;
		// revalidate and repaint redraw the menu bar without it.
		if (!Build.isTrial()) {
			menuBar.setPurchaseMenuVisible(false);
			menuBar.revalidate();
			menuBar.repaint();
		}
	}

	/**
	 * Opens the Options page in the system web browser.
	 */
	public void editPreferences() {
		try {
			// The browser on this machine opens the options servlet through this server, in the
			// current default mode.
			BrowserLauncher.openURL("http://localhost:" + serverSocket.getLocalPort() + "/ptOptions?mode=" + MODES[defaultMode]);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(appFrame, "Unable to launch the system web browser.");
		}
	}

	public static BasicDialog getAppFrame() {
		return appFrame;
	}

	private static BasicDialog appFrame;
	private BasicMenuBar menuBar;

	//-----------------------------------------------------
	// Settings, kept in an XML file in the home folder
	//-----------------------------------------------------

	static final File SETTINGS_FILE = new File(Resource.HOME_DIR, "settings.xml");

	static void loadSettings() {
		// With no settings file every field keeps its initializer value.
		if (!SETTINGS_FILE.exists()) {
			return;
		}
		try {
			Document doc = new Document();
			doc.parse(new XmlParser(new StringReader(FileManager.readFile(SETTINGS_FILE).toString())));
			Element root = doc.getRootElement();
			// get returns the current value as text when an attribute is missing, so parsing it
			// gives back the same value, e.g. no port attribute gives "8080" and then 8080. A
			// value that fails to parse ends the load there, leaving the fields before it updated
			// and those after it unchanged.
			port = Integer.parseInt(get(root, Constants.XML_PORT, port));
			autoRefreshBrowserEnabled = Boolean.parseBoolean(get(root, Constants.XML_AUTO_REFRESH_ENABLED, autoRefreshBrowserEnabled));
			autoRefreshBrowserRateSeconds = Integer.parseInt(get(root, Constants.XML_AUTO_REFRESH_RATE, autoRefreshBrowserRateSeconds));
			autoExpandAlbums = Boolean.parseBoolean(get(root, Constants.XML_AUTO_EXPAND_ALBUMS, autoExpandAlbums));
			maxVisiblePlayListTracks = Integer.parseInt(get(root, Constants.XML_MAX_VISIBLE_PLAYLIST_TRACKS, maxVisiblePlayListTracks));
			maxSearchTracks = Integer.parseInt(get(root, Constants.XML_MAX_SEARCH_TRACKS, maxSearchTracks));
			defaultMode = Integer.parseInt(get(root, Constants.XML_DEFAULT_MODE, defaultMode));
			showAlbumArtwork = Integer.parseInt(get(root, Constants.XML_SHOW_ALBUM_ARTWORK, showAlbumArtwork));
			showCurrentTrackArtwork = Integer.parseInt(get(root, Constants.XML_SHOW_CURRENT_TRACK_ARTWORK, showCurrentTrackArtwork));
			amazonHost = get(root, Constants.XML_AMAZON_HOST, amazonHost);
			groupArtists = Boolean.parseBoolean(get(root, Constants.XML_GROUP_ARTISTS, groupArtists));
			// The client configuration is a child element; when absent, the shared configuration
			// is left as it is.
			Element cc = root.getElement(ClientConfiguration.NODE);
			if (cc != null) {
				clientConfiguration.init(cc);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because it is called both from the serving thread after ptcOptions and from the
	 * event thread on window close. Every setting becomes an attribute of the root element and the
	 * shared client configuration a child element; the handheld configuration is not written.
	 */
	static synchronized void saveSettings() {
		Element root = new Element("patiotunes");
		root.setAttribute(new Attribute(Constants.XML_PORT, String.valueOf(port)));
		root.setAttribute(new Attribute(Constants.XML_AUTO_REFRESH_ENABLED, String.valueOf(autoRefreshBrowserEnabled)));
		root.setAttribute(new Attribute(Constants.XML_AUTO_REFRESH_RATE, String.valueOf(autoRefreshBrowserRateSeconds)));
		root.setAttribute(new Attribute(Constants.XML_AUTO_EXPAND_ALBUMS, String.valueOf(autoExpandAlbums)));
		root.setAttribute(new Attribute(Constants.XML_MAX_VISIBLE_PLAYLIST_TRACKS, String.valueOf(maxVisiblePlayListTracks)));
		root.setAttribute(new Attribute(Constants.XML_MAX_SEARCH_TRACKS, String.valueOf(maxSearchTracks)));
		root.setAttribute(new Attribute(Constants.XML_DEFAULT_MODE, String.valueOf(defaultMode)));
		root.setAttribute(new Attribute(Constants.XML_SHOW_ALBUM_ARTWORK, String.valueOf(showAlbumArtwork)));
		root.setAttribute(new Attribute(Constants.XML_SHOW_CURRENT_TRACK_ARTWORK, String.valueOf(showCurrentTrackArtwork)));
		root.setAttribute(new Attribute(Constants.XML_AMAZON_HOST, amazonHost));
		root.setAttribute(new Attribute(Constants.XML_GROUP_ARTISTS, String.valueOf(groupArtists)));
		Element cc = new Element(ClientConfiguration.NODE);
		clientConfiguration.apply(cc);
		root.addChild(cc);
		try {
			FileManager.writeFile(SETTINGS_FILE, root.toString());
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	// The value of an attribute, or the current value when the file lacks it
	private static String get(Element root, String name, Object current) {
		Attribute a = root.getAttribute(name);
		// For example a current value of true gives "true", which Boolean.parseBoolean turns back
		// into true.
		return (a != null) ? a.getValue() : String.valueOf(current);
	}

	static int port = 8080;
	private static boolean autoRefreshBrowserEnabled = false;
	private static int autoRefreshBrowserRateSeconds = -1;
	private static boolean autoExpandAlbums = false;
	private static int maxVisiblePlayListTracks = 10;
	private static int maxSearchTracks = 20;
	/**
	 * An index into MODES: 0 playlist, 1 artist, 2 search.
	 */
	private static int defaultMode = 0;
	private static int showAlbumArtwork = 1;
	private static int showCurrentTrackArtwork = 1;
	private static String amazonHost = "amazon.com";
	private static boolean groupArtists = true;
	private static ClientConfiguration clientConfiguration = new ClientConfiguration();
	/**
	 * Handed to any browser whose user agent matches a handheld in getClientConfiguration; all
	 * other browsers share clientConfiguration.
	 */
	private static ClientConfiguration pdaConfiguration = new ClientPDAConfiguration();

	/**
	 * A handheld's browser gets the fixed PDA layout; every other browser the shared configuration.
	 */
	public static ClientConfiguration getClientConfiguration(String userAgent) {
		// A null user agent, as from a request with no such header, gets the shared configuration.
		if (userAgent != null && (userAgent.indexOf("Windows CE") >= 0 || userAgent.indexOf("Palm") >= 0)) {
			return pdaConfiguration;
		}
		return clientConfiguration;
	}

	public static ClientConfiguration getClientConfiguration() {
		return clientConfiguration;
	}

	public static boolean isAutoRefreshBrowserEnabled() { return autoRefreshBrowserEnabled; }
	public static void setAutoRefreshBrowserEnabled(boolean value) { autoRefreshBrowserEnabled = value; }

	public static int getAutoRefreshBrowserRateSeconds() { return autoRefreshBrowserRateSeconds; }
	public static void setAutoRefreshBrowserRateSeconds(int value) { autoRefreshBrowserRateSeconds = value; }

	public static boolean getAutoExpandAlbums() { return autoExpandAlbums; }
	public static void setAutoExpandAlbums(boolean value) { autoExpandAlbums = value; }

	public static int getMaxVisiblePlayListTracks() { return maxVisiblePlayListTracks; }
	public static void setMaxVisiblePlayListTracks(int value) { maxVisiblePlayListTracks = value; }

	public static int getMaxSearchTracks() { return maxSearchTracks; }
	public static void setMaxSearchTracks(int value) { maxSearchTracks = value; }

	public static int getDefaultMode() { return defaultMode; }
	public static void setDefaultMode(int value) { defaultMode = value; }

	public static int getShowAlbumArtwork() { return showAlbumArtwork; }
	public static void setShowAlbumArtwork(int value) { showAlbumArtwork = value; }

	public static int getShowCurrentTrackArtwork() { return showCurrentTrackArtwork; }
	public static void setShowCurrentTrackArtwork(int value) { showCurrentTrackArtwork = value; }

	public static String getAmazonHost() { return amazonHost; }

	public static boolean getGroupArtists() { return groupArtists; }
	public static void setGroupArtists(boolean value) { groupArtists = value; }

	//-----------------------------------------------------
	// Artist groups, and the artist mode's selections
	//-----------------------------------------------------

	// Each digit and letter is in one group; the last group, "Other", has no range
	private static final String[][] ARTIST_GROUPS = {
		{ "0", "9" }, { "A", "E" }, { "F", "J" }, { "K", "O" }, { "P", "T" }, { "U", "Z" }, { null, null } };
	/**
	 * Seven groups, the last being the one with null bounds.
	 */
	public static final int numArtistGroups = ARTIST_GROUPS.length;
	/**
	 * Index 1 is the "A" to "E" group.
	 */
	public static final Integer defaultArtistGroup = Integer.valueOf(1);

	/**
	 * Both bounds are null for the last group, so callers must handle null for it.
	 */
	public static String getStartGroupChar(Integer group) { return ARTIST_GROUPS[group.intValue()][0]; }
	public static String getEndGroupChar(Integer group) { return ARTIST_GROUPS[group.intValue()][1]; }

	public static Integer getSelectedArtistGroup() { return selectedArtistGroup; }
	public static void setSelectedArtistGroup(Integer value) { selectedArtistGroup = value; }

	public static Integer getSelectedArtistID() { return selectedArtistID; }
	public static void setSelectedArtist(Integer value) { selectedArtistID = value; }

	/**
	 * Returns which albums of the artist are expanded or collapsed.
	 */
	public static ArtistExpansions getExpandedAlbumIndices(Integer artistID) {
		// The first request for an artist creates and stores an empty entry, so later calls return
		// the same object and changes to it are kept.
		ArtistExpansions expansions = artistExpansions.getArtistExpansions(artistID);
		if (expansions == null) {
			expansions = new ArtistExpansions();
			artistExpansions.put(artistID, expansions);
		}
		return expansions;
	}

	/**
	 * Static, so one selection is shared by every client of the server.
	 */
	private static Integer selectedArtistGroup = null;
	private static Integer selectedArtistID = null;
	private static ArtistExpansionsMap artistExpansions = new ArtistExpansionsMap();
}
