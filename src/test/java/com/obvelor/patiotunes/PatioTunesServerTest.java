/*
 * Tests the server class: settings written and read back, which configuration a user agent gets,
 * the artist groups, which names are served, that an idle client does not block others, the trial
 * limit, and refused activation codes. The server tests send requests through TestServer, and one
 * starts its own server to move its session start.
 */
package com.obvelor.patiotunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvelor.patiotunes.util.Build;
import com.obvelor.patiotunes.util.FileManager;

import java.net.Socket;

import org.junit.Test;

public class PatioTunesServerTest {

	@Test
	public void settingsAreWrittenAndReadBack() throws Exception {
		ClientConfiguration cc = PatioTunesServer.getClientConfiguration();
		cc.setWidth(600);
		cc.setFontSize(14);
		PatioTunesServer.setMaxSearchTracks(50);
		PatioTunesServer.setGroupArtists(false);
		PatioTunesServer.setShowAlbumArtwork(2);
		PatioTunesServer.saveSettings();
		// The saved file holds the nested client configuration element with the values just set.
		assertTrue(FileManager.readFile(PatioTunesServer.SETTINGS_FILE).indexOf("<cc w=\"600\" font-face=\"Verdana\" font-size=\"14\">") > 0);

		cc.setWidth(400);
		cc.setFontSize(11);
		PatioTunesServer.setMaxSearchTracks(20);
		PatioTunesServer.setGroupArtists(true);
		PatioTunesServer.setShowAlbumArtwork(1);
		// Loading restores the saved values over the ones changed after saving.
		PatioTunesServer.loadSettings();
		assertEquals(600, cc.getWidth());
		assertEquals(14, cc.getFontSize());
		assertEquals(50, PatioTunesServer.getMaxSearchTracks());
		assertFalse(PatioTunesServer.getGroupArtists());
		assertEquals(2, PatioTunesServer.getShowAlbumArtwork());

		// Saves once more after resetting so the settings file does not keep this test's values.
		cc.setWidth(400);
		cc.setFontSize(11);
		PatioTunesServer.setMaxSearchTracks(20);
		PatioTunesServer.setGroupArtists(true);
		PatioTunesServer.setShowAlbumArtwork(1);
		PatioTunesServer.saveSettings();
	}

	@Test
	public void handheldsGetTheFixedLayoutAndOtherBrowsersTheSharedOne() {
		// Both handheld user agents get the fixed layout; a desktop browser and a null user agent
		// get the one shared instance.
		assertTrue(PatioTunesServer.getClientConfiguration("Mozilla/4.0 (compatible; MSIE 4.01; Windows CE; PPC; 240x320)") instanceof ClientPDAConfiguration);
		assertTrue(PatioTunesServer.getClientConfiguration("Mozilla/4.76 [en] (PalmOS; U; WebPro/3.0.1a; Palm-Arz1)") instanceof ClientPDAConfiguration);
		assertSame(PatioTunesServer.getClientConfiguration(), PatioTunesServer.getClientConfiguration(TestServer.BROWSER));
		assertSame(PatioTunesServer.getClientConfiguration(), PatioTunesServer.getClientConfiguration(null));
	}

	@Test
	public void artistGroupsHoldEachDigitAndLetterOnceThenOther() {
		// Each digit and upper-case letter must fall in exactly one of the ranged groups; the last
		// group has null bounds.
		String all = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int[] seen = new int[all.length()];
		int last = PatioTunesServer.numArtistGroups - 1;
		for (int i = 0; i < last; i++) {
			char start = PatioTunesServer.getStartGroupChar(Integer.valueOf(i)).charAt(0);
			char end = PatioTunesServer.getEndGroupChar(Integer.valueOf(i)).charAt(0);
			for (int c = 0; c < all.length(); c++) {
				if (all.charAt(c) >= start && all.charAt(c) <= end) {
					seen[c]++;
				}
			}
		}
		for (int c = 0; c < all.length(); c++) {
			assertEquals("group count of " + all.charAt(c), 1, seen[c]);
		}
		assertNull(PatioTunesServer.getStartGroupChar(Integer.valueOf(last)));
		assertNull(PatioTunesServer.getEndGroupChar(Integer.valueOf(last)));
		assertTrue(PatioTunesServer.defaultArtistGroup.intValue() < PatioTunesServer.numArtistGroups);
	}

	@Test
	public void onlyServletsAndFilesOfTheWebRootAreServed() throws Exception {
		String image = TestServer.get("play.gif");
		assertTrue(image, image.startsWith("HTTP/1.0 200 OK") && image.contains("Content-Type: image/gif"));
		assertTrue(TestServer.get("nothing.gif").startsWith("HTTP/1.0 404"));
		// The escaped slash is decoded before the file check, so this path out of the web root is
		// refused.
		assertTrue(TestServer.get("..%2Fpom.xml").startsWith("HTTP/1.0 404"));
		// Not in the servlet list and not a file, so it gives 404.
		assertTrue(TestServer.get("ptcTrack").startsWith("HTTP/1.0 404"));
	}

	@Test
	public void aClientThatSendsNothingDoesNotHoldUpTheOthers() throws Exception {
		// The idle socket sends nothing; its 5000 ms read timeout frees the server for the second
		// client, whose 20000 ms timeout leaves room for that wait.
		try (Socket idle = new Socket("localhost", TestServer.port()); Socket client = new Socket("localhost", TestServer.port())) {
			client.setSoTimeout(20000);
			client.getOutputStream().write("GET /play.gif HTTP/1.0\r\n\r\n".getBytes("ISO-8859-1"));
			assertTrue(new String(client.getInputStream().readAllBytes(), "ISO-8859-1").startsWith("HTTP/1.0 200 OK"));
		}
	}

	@Test
	public void pastTheTrialSessionEveryRequestGetsTheTrialNotice() throws Exception {
		TestServer.port();
		PatioTunesServer server = new PatioTunesServer();
		int port = server.listen();
		Thread thread = new Thread(server);
		thread.setDaemon(true);
		thread.start();
		assertTrue(Build.isTrial());
		assertTrue(TestServer.get(port, "ptHelp?mode=playlist", TestServer.BROWSER).contains("PatioTunes Search Mode"));

		// Moves the session start back past the limit instead of waiting for it.
		server.sessionStart -= Build.TRIAL_MAX_MILLIS_PER_SESSION + 1;
		String volume = iTunesController.instance().getVolume();
		String page = TestServer.get(port, "ptc?a=vup", TestServer.BROWSER);
		assertTrue(page.contains("trial session is over"));
		// An unchanged volume shows the volume request never reached its servlet.
		assertEquals(volume, iTunesController.instance().getVolume());
		assertTrue(TestServer.get(port, "play.gif", TestServer.BROWSER).contains("trial session is over"));
	}

	@Test
	public void activationRefusesAnEmptyFieldAndAMadeUpCode() {
		// An empty name, an empty code and an unknown code are each refused, and the build stays a
		// trial.
		assertFalse(ActivationWizard.check("", "ABCD-1234"));
		assertFalse(ActivationWizard.check("me@example.org", ""));
		assertFalse(ActivationWizard.check("me@example.org", "ABCD-1234-EFGH-5678"));
		assertTrue(Build.isTrial());
	}
}
