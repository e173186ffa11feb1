/*
 * Tests the artwork path through the running server: a track's artwork page, the search for
 * images, saving one for the album, and serving it under its album file name. It also calls
 * searchForAlbumArtwork directly to check the fallbacks and how titles are matched and capped.
 */
package com.obvelor.patiotunes;

import static com.obvelor.patiotunes.TestServer.assertHas;
import static com.obvelor.patiotunes.TestServer.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvelor.patiotunes.util.Resource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Album artwork, found through the stand-in for the artwork web service.
 */
public class ArtworkTest {

	@BeforeClass
	public static void startService() throws Exception {
		// Brings up the test server before the artwork service it depends on.
		TestServer.port();
		TestServer.artworkService();
	}

	@Test
	public void artworkIsFoundSavedForTheAlbumAndShown() throws Exception {
		get("ptc?a=plt&track=3&listname=Library");
		// The playlist page offers the artwork link for track 3 of list 1, since the preceding ptc
		// request played it.
		assertHas(get("pt?mode=playlist"), "href=\"ptTrack?mode=playlist&tm=art&list=1&track=3\"");
		assertHas(get("ptTrack?mode=playlist&tm=art&list=1&track=3"), "name=\"album\" value=\"Let It Be\"",
			"name=\"artist\" value=\"The Beatles\"", "name=\"tm\" value=\"dart\"");
		// An album title matching nothing gives the not-found message rather than images.
		assertHas(get("ptTrack?title=Let+It+Be&album=Nothing+Like+It&artist=The+Beatles&list=1&track=3&tm=dart&mode=playlist"),
			"Unable to find any artwork that matches.");

		String page = get("ptTrack?title=Let+It+Be&album=Let+It+Be&artist=The+Beatles&list=1&track=3&tm=dart&mode=playlist");
		// Each match is offered as a numbered image, and saving for the album is the preselected
		// choice.
		assertHas(page, "action='ptc'", "<img src=\"ART0.gif\"", "<img src=\"ART1.gif\"", "name=\"savet\" value=\"a\" checked");
		assertHas(get("ART1.gif"), "HTTP/1.0 200 OK", "Content-Type: image/gif");

		// Saving redirects back to the playlist page.
		assertHas(get("ptc?track=3&list=1&tm=sart&a=sart&artfile=ART1.gif&savet=a&mode=playlist"), "window.location=\"pt?mode=playlist\"");
		page = get("pt?mode=playlist");
		assertHas(page, "<img src=\"ARTcurrent.jpg\"");
		// Once the track has artwork, its page shows the image and no longer offers the artwork
		// link.
		TestServer.assertLacks(page, "tm=art&");

		get("ptcArtist?a=group&artistgroup=1");
		// The artist's ID is taken from the artist page, so the test does not depend on how IDs
		// are numbered.
		Matcher m = Pattern.compile("value=\"(\\d+)\">The Beatles<").matcher(get("pt?mode=artist"));
		assertTrue(m.find());
		get("ptcArtist?a=artist&artistgroup=1&artistid=" + m.group(1));
		// The artist view finds the saved image under the name built by Track.getAlbumFilename.
		assertHas(get("pt?mode=artist"), "<img src=\"ARTLetItBe_TheBeatles.jpg\"");
		assertHas(get("ARTLetItBe_TheBeatles.jpg"), "HTTP/1.0 200 OK", "Content-Type: image/jpeg");
	}

	@Test
	public void theSearchFallsBackWithoutTheArtistThenToBooks() throws Exception {
		// The file named in the result must hold the same bytes as the fixture image.
		ArrayList found = AmazonSearch.searchForAlbumArtwork("amazon.com", "10,000 Maniacs", "In My Tribe");
		assertEquals(1, found.size());
		assertArrayEquals(Files.readAllBytes(new File("stubs/artwork/inmytribe.gif").toPath()),
			Files.readAllBytes(new File(Resource.ARTWORK_DIR, (String) found.get(0)).toPath()));
		// A wrong, blank or punctuation-only artist still finds the album, while an unknown album
		// gives null rather than an empty list.
		assertEquals(1, AmazonSearch.searchForAlbumArtwork("amazon.com", "Somebody Else", "In My Tribe").size());
		assertEquals(1, AmazonSearch.searchForAlbumArtwork("amazon.com", " ", "In My Tribe").size());
		assertEquals(1, AmazonSearch.searchForAlbumArtwork("amazon.com", "!!!", "Myth Takes").size());
		assertNull(AmazonSearch.searchForAlbumArtwork("amazon.com", "Nobody", "Nothing Like It"));
	}

	@Test
	public void titlesMatchExactlyOrAtTheStartIgnoringPunctuationAtMostTen() throws Exception {
		assertEquals(1, AmazonSearch.searchForAlbumArtwork("amazon.com", "Norah Jones", "come away with me").size());
		// An exact or start-of-title match counts once punctuation is ignored; a result is capped
		// at ten.
		assertEquals(2, AmazonSearch.searchForAlbumArtwork("amazon.com", "Jack Johnson", "In Between Dreams").size());
		assertEquals(1, AmazonSearch.searchForAlbumArtwork("amazon.com", "Norah Jones", "Don't Know Why!").size());
		assertNull(AmazonSearch.searchForAlbumArtwork("amazon.com", "Miles Davis", "Kind of Blue"));
		assertEquals(1, AmazonSearch.searchForAlbumArtwork("amazon.com", "Fun Lovin' Criminals", "100% Colombian").size());
		assertEquals(10, AmazonSearch.searchForAlbumArtwork("amazon.com", "Various", "Greatest Hits").size());
	}
}
