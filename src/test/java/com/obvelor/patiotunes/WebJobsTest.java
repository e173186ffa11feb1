package com.obvelor.patiotunes;

import static com.obvelor.patiotunes.TestServer.assertHas;
import static com.obvelor.patiotunes.TestServer.assertLacks;
import static com.obvelor.patiotunes.TestServer.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Each job of the pages, through the running server on the iTunes stand-in, with the requests
 * that the pages' links and forms make.
 */
public class WebJobsTest {

	/**
	 * Counts the places the part occurs without overlap; Pattern.quote makes "?" and "&" literal.
	 */
	private static int count(String page, String part) {
		// The limit -1 keeps trailing empty pieces, so a part at the very end still counts: "x|y|"
		// split on "|" gives 3 pieces, so the count is 2.
		return page.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void playlistModeShowsTheCurrentTrackAndThePlaylistUpToTheMaximum() throws Exception {
		assertHas(get("ptc?a=playlist&list=2"), "window.location=\"pt?mode=playlist\"");
		String page = get("pt?mode=playlist");
		assertHas(page, "<b>Come Together</b> | The Beatles | Abbey Road", "<option SELECTED value=2>Road Trip</option>",
			"ptc?a=plt&track=10&list=2\">So What | Miles Davis | Kind of Blue", "Like the Weather | 10,000 Maniacs");

		get("ptcOptions?maxVisiblePlayListTracks=2&mode=playlist");
		page = get("pt?mode=playlist");
		// With the maximum at 2, tracks past it are left out and a "..." row stands for them.
		assertHas(page, "So What | Miles Davis", "<td>...</td>");
		assertLacks(page, "Better Together | Jack Johnson");
		get("ptcOptions?maxVisiblePlayListTracks=10&mode=playlist");
	}

	@Test
	public void commandsDriveITunes() throws Exception {
		get("ptc?a=playlist&list=2");
		get("ptc?a=pau");
		// The note image shows the play state, and the play/pause link offers the opposite
		// command.
		assertHas(get("pt?mode=playlist"), "note_off.gif", "ptc?a=pl\"");
		get("ptc?a=pl");
		assertHas(get("pt?mode=playlist"), "note.gif", "ptc?a=pau\"");
		get("ptc?a=pp");
		// pp toggles between playing and paused.
		assertHas(get("pt?mode=playlist"), "note_off.gif");
		get("ptc?a=pp");
		assertHas(get("pt?mode=playlist"), "note.gif");

		get("ptc?a=next&listname=Road%20Trip");
		assertHas(get("pt?mode=playlist"), "<b>So What</b>");
		get("ptc?a=prev&listname=Road%20Trip");
		assertHas(get("pt?mode=playlist"), "<b>Come Together</b>");
		get("ptc?a=plt&track=8&list=2");
		assertHas(get("pt?mode=playlist"), "<b>Better Together</b>");
		get("ptc?a=plt&track=12&listname=Library");
		// A track from Library plays outside the chosen playlist; the apostrophe comes back as
		// &#39;.
		assertHas(get("pt?mode=playlist"), "<b>Don&#39;t Know Why</b> | Norah Jones");

		get("ptc?a=v&vl=3");
		assertHas(get("pt?mode=playlist"), "<option SELECTED>3</option>");
		get("ptc?a=vup");
		assertHas(get("pt?mode=playlist"), "<option SELECTED>4</option>");
		get("ptc?a=vdwn");
		get("ptc?a=vdwn");
		assertHas(get("pt?mode=playlist"), "<option SELECTED>2</option>");
		get("ptc?a=mute");
		assertHas(get("pt?mode=playlist"), "<option SELECTED>0</option>");
		get("ptc?a=mute");
		// A second mute brings back the level it replaced.
		assertHas(get("pt?mode=playlist"), "<option SELECTED>2</option>");
		get("ptc?a=mute");
		get("ptc?a=vup");
		// A vup while muted only brings back the level from before muting (2); the next vup raises
		// it to 3.
		assertHas(get("pt?mode=playlist"), "<option SELECTED>2</option>");
		get("ptc?a=vup");
		assertHas(get("pt?mode=playlist"), "<option SELECTED>3</option>");
	}

	@Test
	public void artistModeChoosesGroupsArtistsAlbumsAndPlaysFromTheLibrary() throws Exception {
		get("ptc?a=playlist&list=2");
		get("ptcArtist?a=group&artistgroup=0");
		assertHas(get("pt?mode=artist"), "<option SELECTED value=\"0\">0 - 9</option>", ">10,000 Maniacs</option>");
		get("ptcArtist?a=group&artistgroup=1");
		assertHas(get("pt?mode=artist"), ">The Beatles</option>");
		get("ptcArtist?a=group&artistgroup=6");
		// Group 6 holds names that start with neither a digit nor a letter.
		assertHas(get("pt?mode=artist"), ">!!!</option>");

		get("ptcArtist?a=group&artistgroup=3");
		String page = get("pt?mode=artist");
		assertHas(page, ">Miles Davis</option>", ">Norah Jones</option>");
		assertLacks(page, ">The Beatles</option>", ">Jack Johnson</option>");
		// The artist's id is read from the page and not fixed, then sent back as artistid.
		Matcher m = Pattern.compile("value=\"(\\d+)\">Norah Jones<").matcher(page);
		assertTrue(m.find());
		// The page's album link is expected to name the cache's first album for the artist.
		assertEquals("Come Away with Me", ((Album) Cache.getAlbumsByArtist("Norah Jones").get(0)).getName());

		get("ptcArtist?a=artist&artistgroup=3&artistid=" + m.group(1));
		page = get("pt?mode=artist");
		assertHas(page, "<option SELECTED value=\"" + m.group(1) + "\">Norah Jones", "listname=Library\">Come Away with Me</a>", "expand=0");
		assertLacks(page, "ptcArtist?a=dup&track=12");
		// expand=0 opens the first album's tracks with their add links; collapse=0 closes it
		// again.
		assertHas(get("pt?mode=artist&expand=0"), "ptcArtist?a=dup&track=12", "Don&#39;t Know Why</a>", "collapse=0");
		assertLacks(get("pt?mode=artist&collapse=0"), "ptcArtist?a=dup&track=12");

		assertHas(get("ptcArtist?a=plt&track=13&listname=Library"), "window.location=\"pt?mode=artist\"");
		assertHas(get("pt?mode=artist"), "<b>Come Away with Me</b> | Norah Jones | Come Away with Me");
	}

	@Test
	public void thePatioTunesPlaylistTakesAddsRemovesAndPlays() throws Exception {
		get("ptc?a=playlist&list=2");
		get("ptcArtist?a=clear");
		// clear empties the PatioTunes playlist, so its heading is no longer shown.
		assertLacks(get("pt?mode=artist"), "<b>PatioTunes Playlist</b>");

		get("ptcArtist?a=dup&track=2");
		get("ptcArtist?a=dup&track=9");
		// Tracks added in artist mode show up on the search page's PatioTunes list too.
		String page = get("pt?mode=search");
		assertHas(page, "<b>PatioTunes Playlist</b>", "Something | The Beatles | Abbey Road", "Banana Pancakes | Jack Johnson",
			"ptcSearch?a=plt&track=2&listname=PatioTunes\"");

		get("ptcSearch?a=plt&track=2&listname=PatioTunes");
		assertHas(get("pt?mode=artist"), "<i>playing</i>", "<b>Something</b>");
		get("ptcArtist?a=rem&track=2");
		page = get("pt?mode=artist");
		// The closing quote in the checked text keeps "track=2" from matching a longer number such
		// as track=20.
		assertLacks(page, "ptcArtist?a=rem&track=2\"");
		assertHas(page, "ptcArtist?a=rem&track=9\"");
		get("ptcArtist?a=clear");
		assertLacks(get("pt?mode=artist"), "<b>PatioTunes Playlist</b>");
	}

	@Test
	public void searchFindsTheKeywordInTheChosenFields() throws Exception {
		get("ptcSearch?a=search&key=beatles&f0=on");
		String page = get("pt?mode=search");
		// Here f0 matches the artist, f1 the album and f2 the track name; four tracks are by The
		// Beatles.
		assertEquals(4, count(page, "ptcSearch?a=dup&"));
		assertHas(page, "Come Together | The Beatles | Abbey Road", "value=\"beatles\"");
		get("ptcSearch?a=search&key=tribe&f1=on");
		assertHas(get("pt?mode=search"), "Like the Weather | 10,000 Maniacs | In My Tribe");
		get("ptcSearch?a=search&key=pancakes&f2=on");
		page = get("pt?mode=search");
		assertEquals(1, count(page, "ptcSearch?a=dup&"));
		assertHas(page, "ptcSearch?a=dup&track=9&listname=PatioTunes Search\"");
		get("ptcSearch?a=search&key=tribe&f2=on");
		assertHas(get("pt?mode=search"), "Nothing found.");

		get("ptcOptions?maxSearchTracks=5&mode=search");
		get("ptcSearch?a=search&key=e&f2=on");
		page = get("pt?mode=search");
		// "e" matches more than five names, so five rows plus "..." are shown.
		assertEquals(5, count(page, "ptcSearch?a=dup&"));
		assertHas(page, "<td>...</td>");
		get("ptcOptions?maxSearchTracks=20&mode=search");

		get("ptcSearch?a=search&key=&f2=on");
		page = get("pt?mode=search");
		// An empty key finds nothing and shows no "Nothing found." either.
		assertEquals(0, count(page, "ptcSearch?a=dup&"));
		assertLacks(page, "Nothing found.");

		get("ptcSearch?a=search&key=come&f2=on");
		// clearSearch drops the results and empties the key field.
		assertHas(get("ptcSearch?a=clearSearch"), "window.location=\"pt?mode=search\"");
		page = get("pt?mode=search");
		assertEquals(0, count(page, "ptcSearch?a=dup&"));
		assertHas(page, "name=\"key\" value=\"\"");
	}

	@Test
	public void lyricsOfTheCurrentTrack() throws Exception {
		get("ptc?a=playlist&list=2");
		// The lyrics link carries the mode, list and track of the current track.
		assertHas(get("pt?mode=playlist"), "href=\"ptTrack?mode=playlist&tm=lyrics&list=2&track=1\"");
		assertHas(get("ptTrack?mode=playlist&tm=lyrics&list=2&track=1"), "<b>Come Together</b>",
			"Here come old flat top<br>He come grooving up slowly<br>");
	}

	@Test
	public void optionsAreSavedKeptAfterARestartAndCancelChangesNothing() throws Exception {
		assertHas(get("ptOptions?mode=playlist"), "PatioTunes Options", "<option value=\"0\" SELECTED>Playlist</option>");
		// Save stores the options; the root page then opens in mode 2, the search tab, at the
		// saved width and font size.
		assertHas(get("ptcOptions?defaultMode=2&width=300&fontSize=12&Save=Save&mode=playlist"), "window.location=\"pt?mode=playlist\"");
		String page = get("");
		assertHas(page, "tab_search_on.gif", "width=\"300\"", "font-size:12;");

		// Changing the live values and then loading the stored settings shows that the saved ones
		// survive a restart.
		PatioTunesServer.setDefaultMode(0);
		PatioTunesServer.getClientConfiguration().setWidth(400);
		PatioTunesServer.loadSettings();
		assertHas(get(""), "tab_search_on.gif", "width=\"300\"");
		assertHas(get("ptOptions?mode=search"), "<option value=\"2\" SELECTED>Search</option>");

		get("ptcOptions?defaultMode=1&width=500&Cancel=Cancel&mode=search");
		// With Cancel, the values sent are ignored.
		assertHas(get(""), "tab_search_on.gif", "width=\"300\"");

		get("ptcOptions?defaultMode=0&width=400&fontSize=11&Save=Save&mode=playlist");
		assertHas(get(""), "tab_playlist_on.gif");
	}

	@Test
	public void helpPage() throws Exception {
		assertHas(get("pt?mode=artist"), "href=\"ptHelp?mode=artist\"");
		assertHas(get("ptHelp?mode=artist"), "PatioTunes Artist Mode", "diagram_artist.gif", "name=\"mode\" value=\"artist\"");
	}

	@Test
	public void aHandheldGetsTheFixedLayoutWithoutOptionsAndHelp() throws Exception {
		// A Windows CE user agent gets the fixed 304 width without the options and help links,
		// which an ordinary browser still gets.
		String page = get("pt?mode=playlist", "Mozilla/4.0 (compatible; MSIE 4.01; Windows CE; PPC; 240x320)");
		assertHas(page, "width=\"304\"");
		assertLacks(page, "ptOptions", "ptHelp");
		assertHas(get("pt?mode=playlist"), "ptOptions?mode=playlist", "ptHelp?mode=playlist");
	}

	@Test
	public void autoRefreshOnlyWhenEnabled() throws Exception {
		get("ptcOptions?autoRefresh=30&mode=playlist");
		// A positive autoRefresh adds a meta refresh of that many seconds; 0 leaves it out.
		assertHas(get("pt?mode=playlist"), "<META HTTP-EQUIV=\"Refresh\" CONTENT=\"30\">");
		get("ptcOptions?autoRefresh=0&mode=playlist");
		assertLacks(get("pt?mode=playlist"), "HTTP-EQUIV=\"Refresh\"");
	}
}
