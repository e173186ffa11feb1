/*
 * Renders the whole HTML page of a handheld remote for a music player. The page has a now-playing
 * panel, transport buttons, one of three browsing views (playlist, artist or search), a volume
 * control and, in the artist and search views, a panel for the PatioTunes playlist. service first
 * reads the client configuration and the mode and stores layout widths and the target servlet path
 * in instance fields. It then queries the controller singleton, Cache and PatioTunesServer
 * settings and prints markup in one pass. The private helpers read those fields to build fragments
 * and alternating row colours. Links and form submissions carry action codes such as a=plt, dup,
 * rem, v and clear to other servlet paths.
 */
import com.obvelor.patiotunes.Album;
import com.obvelor.patiotunes.AlbumList;
import com.obvelor.patiotunes.AppleScript;
import com.obvelor.patiotunes.ArtistExpansions;
import com.obvelor.patiotunes.Cache;
import com.obvelor.patiotunes.ClientConfiguration;
import com.obvelor.patiotunes.Constants;
import com.obvelor.patiotunes.PatioTunesServer;
import com.obvelor.patiotunes.Track;
import com.obvelor.patiotunes.iTunesController;
import com.obvelor.patiotunes.util.Build;
import com.obvelor.patiotunes.util.Resource;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Servlet whose instance fields (widths, truncation length, target servlet path and row toggle)
 * are rewritten by each service call and read by the private helpers during that same call. A
 * helper's output therefore depends on the values set at the top of service.
 */
public class pt implements Servlet
{
	/**
	 * Row colours alternated by getRowBackground; background1 also fills the main box and the
	 * playlist panel.
	 */
	static final String background1 = "FFFFFF";
	static final String background2 = "EDEDFA";

	/**
	* Initialize servlet.<P>
	*
	* This is called once when the servlet is loaded before any requests.
	*
	* @exception  ServletException  if an exception has occured
	*/
	public void init(ServletConfig config) throws ServletException {
	}

	/**
	* Handle a request.
	*
	* @param  request				the servlet request
	* @param  response				the servlet response
	* @exception  ServletException  if an exception occured that interfered with the servlet's normal operation
	* @exception  IOException		if an I/O error occured
	*/
	public void service(final ServletRequest request, final ServletResponse response)
					throws ServletException, IOException {
		// The client configuration is chosen by the User-Agent request parameter. Its width,
		// padding and drop-down character count are stored before any output, because every later
		// getBoxWidth, getDropDownWidth and getOptionCharacterCount call reads these fields.
		String userAgent = request.getParameter("User-Agent");
		ClientConfiguration cc = PatioTunesServer.getClientConfiguration(userAgent);
		setWidth(cc.getWidth(), cc.getPadding());
		setOptionCharacterCount(cc.getDropDownCharacterCount());

		PrintWriter out = response.getWriter();

		// Mode is escaped once and reused as is in the ptTrack, ptOptions and ptHelp links. Each
		// recognised value picks the view number and the servlet that forms and control links
		// target. Any other value keeps the server's default mode and leaves targetServlet at
		// whatever the instance last held, initially ptc.
		String mode = escapeHtml(request.getParameter("mode"));
		int intMode = PatioTunesServer.getDefaultMode();
		if (mode != null) {
			if (mode.equals("artist")) {
				intMode = 1;
				setTargetServlet("ptcArtist");
			} else if (mode.equals("search")) {
				intMode = 2;
				setTargetServlet("ptcSearch");
			} else if (mode.equals("playlist")) {
				intMode = 0;
				setTargetServlet("ptc");
			}
		}

		// A controller state of 1 is the only one treated as playing. It selects the lit note
		// icon, the bold title and the pause, previous and next buttons.
		int status = iTunesController.instance().getState();
		boolean playing = false;
		if (status == 1) {
			playing = true;
		}
		boolean isPlayListLibrary = false;
		String currentplaylist = iTunesController.instance().getCurrentPlaylist();

		// Playlist mode needs the 1-based position of the current playlist within
		// Cache.getPlaylists, matched ignoring case, with 0 meaning not found. With playlists
		// Library, Music and Party and a current playlist named party, the index is 3. The index
		// is sent as list= in links and preselects the drop-down option below.
		int currentplaylistIndex = 0;
		if (currentplaylist != null) {
			isPlayListLibrary = currentplaylist.equals("Library");
			if (intMode == 0) {
				Collection playlistChoices = Cache.getPlaylists();
				int count = 1;
				Iterator it = playlistChoices.iterator();
				while (it.hasNext()) {
					String list = (String)it.next();
					if ((currentplaylist != null) && list.equalsIgnoreCase(currentplaylist)) {
						currentplaylistIndex = count;
						break;
					}
					count++;
				}
			}
		}
		// With no current track, currTrack stays empty, so selected is false and the panel shows
		// the prompt instead of track details.
		Track currentTrack = iTunesController.instance().getCurrentTrack();
		String currTrack = "";
		String currArtist = null;
		Integer currArtistID = null;
		String currAlbum = null;
		if (currentTrack != null) {
			currTrack = currentTrack.getName();
			currArtist = currentTrack.getArtist();
			currAlbum = currentTrack.getAlbum();
		}
		boolean selected = currTrack != null && currTrack.length() > 0;

		// send the response header
		out.println("HTTP/1.0 200 OK");
		out.println("Server: PatioTunes");
		out.println("Date: " + new Date());
		out.println("Connection: close");
		out.println("Content-Type: text/html");
		out.println("");

		out.println("<html><head>");
		out.println("<!-- version: " + Build.getCompleteVersionString() + "-->");
		out.println("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
		out.println("<meta http-equiv=\"pragma\" content=\"nocache\">");
		// A negative rate such as -1 suppresses the refresh tag. A NumberFormatException while
		// reading the rate also just omits it.
		if (PatioTunesServer.isAutoRefreshBrowserEnabled()) {
			try {
				int rate = PatioTunesServer.getAutoRefreshBrowserRateSeconds();
				if (rate > -1) {
					out.println("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"" + String.valueOf(rate) + "\">");
				}
			}catch (NumberFormatException n) {
			}
		}
		out.println("<META name=\"HandheldFriendly\" content=\"True\">");
		out.println("<title>PatioTunes</title>");
		out.println("<SCRIPT>");
		// Sends the volume drop-down's selected index, 0 to 10, as vl with action v to the current
		// target servlet.
		out.println("function changeVolume(){");
		out.println(" idx = document.main.volume.selectedIndex;");
		out.println(" window.location=\"" + getTargetServlet() + "?a=v&vl=\"+idx");
		out.println("}");
		out.println("</SCRIPT>");
		out.println("</head>");
		// Select boxes and the search field take their width from getDropDownWidth, which is 16
		// pixels less than the box width.
		out.println("<style type=\"text/css\"><!-- td { font-family:" + cc.getFontFace() + "; font-size:" + cc.getFontSize() + ";} input { font-family:" + cc.getFontFace() + "; font-size:" + cc.getFontSize() + ";} input.search { width: " + getDropDownWidth() + "px; } select { font-family:" + cc.getFontFace() + "; font-size:" + cc.getFontSize() + "; width: " + getDropDownWidth() + "px;} select.volume { font-family:Verdana; font-size:11; width: 50px;}--></style>");
		out.println("<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" bgcolor=\"" + getBackgroundColor() + "\" alink=\"0000FF\" vlink=\"0000FF\" link=\"0000FF\">");
		out.println("<form name=\"main\" action='" + getTargetServlet() + "'>");
		out.println("<center><table cellpadding=\"" + getOuterBoxPadding() + "\" cellspacing=\"0\" border=\"0\" width=\"" + getOuterBoxWidth() + "\">");
		out.println("<tr valign=\"top\">");
		out.println("<td align=\"left\">");
		out.println("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" bgcolor=\"" + background1 + "\" width=\"" + getInnerBoxWidth() + "\">");
		out.println("<tr><td colspan=\"3\" bgcolor=\"ccccff\">");
		out.println("<table width=\"100%\" cellpadding=0 cellspacing=0 border=0><tr valign=bottom><td><img src=\"spacer.gif\" width=20 height=27><img src=\"cropped_top_icon.gif\" width=48 height=27></td>");
		out.println("<td align=right>");
		out.println(getTabs(intMode));
		out.println("</td><td width=20><img src=\"spacer.gif\" width=20 height=27></td></tr></table>");
		out.println("</td></tr>");

		// Rounded box: corner images and 1-pixel lines frame a content cell that is exactly
		// getBoxWidth wide.
		out.println("<tr valign=\"top\"><td width=\"5\"><img src=\"corner_ul.gif\" width=5 height=5></td><td><img src=\"pixel_ltb.gif\" width=\"" + getBoxWidth() + "\" height=\"1\"></td><td width=\"5\"><img src=\"corner_ur.gif\" width=5 height=5></td></tr>");
		out.println("<tr><td align=\"left\"><img src=\"pixel_ltb.gif\" height=\"100%\" width=\"1\"></td>");
		out.println("<td bgcolor=\"" + background1 + "\" width=\"" + getBoxWidth() + "\">");
		out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth () + "\">");
		out.println("<tr valign=top>");
		// numCols is the column count of the now-playing table: the note icon, the details and the
		// lyrics cell, plus a fourth for the find-artwork link when the track has no artwork. The
		// spanning rows below use this count.
		int numCols = 3;
		if (selected) {
			currTrack = currTrack.trim();
			if (playing) {
				out.print("<td width=17><img src=\"note.gif\" width=12 height=12 hspace=\"2\"></td>");
			} else {
				out.print("<td width=17><img src=\"note_off.gif\" width=12 height=12 hspace=\"2\"></td>");
			}
			// curWidth is the box width minus the 17-pixel note column. It sizes the nested table
			// that places a thumbnail beside the text.
			int curWidth = getBoxWidth() - 17;
			out.print("<td align=\"left\">");
			boolean smallArtwork = false;
			// Artwork setting 1 shows a thumbnail of width ARTWORK_WIDTH_MIN inline, and setting
			// 2, handled after the cell closes, shows a larger image in its own row. Only the text
			// after the last Resource.SEPARATOR becomes the image source. With no separator,
			// lastIndexOf gives -1 and substring(0) keeps the whole string.
			if ((PatioTunesServer.getShowCurrentTrackArtwork() == 1) && currentTrack.getArtwork() != null) {
				smallArtwork = true;
				out.println("<table width=\"" + curWidth + "\" cellpadding=\"0\" cellspacing=\"0\"><tr valign=\"top\"><td>");
				int ls = currentTrack.getArtwork().lastIndexOf(Resource.SEPARATOR);
				out.println("<img src=\"" + currentTrack.getArtwork().substring(ls + 1) + "\" width=\"" + Constants.ARTWORK_WIDTH_MIN + "\"  vspace=\"2\"></td><td><img src=\"spacer.gif\" width=\"4\" height=\"2\"></td><td>");
			}
			if (playing) {
				out.print("<b>");
			}
			out.print(escapeHtml(currTrack));
			if (playing) {
				out.print("</b>");
			}
			if (currArtist != null && currArtist.length() > 0) {
				currArtist = currArtist.trim();
				out.print(" | " + escapeHtml(currArtist));
			}
			if (currAlbum != null && currAlbum.length() > 0) {
				currAlbum = currAlbum.trim();
				out.print(" | " + escapeHtml(currAlbum));
			}
			// The playing playlist's name is appended only in the artist and search views, and
			// never when that playlist is the Library.
			if (!isPlayListLibrary && (intMode == 1 || intMode == 2)) {
				out.print(" | <i>" + escapeHtml(currentplaylist) + "</i>");
			}
			out.print("</td>");
			// The lyrics and find-artwork links tell ptTrack where the track came from. Playlist
			// mode sends list= with the playlist position, search mode sends listname=PatioTunes
			// Search, and artist mode sends neither.
			if (currentTrack.getLyrics() != null && currentTrack.getLyrics().length() > 0) {
				out.print("<td align=right valign=top><a href=\"ptTrack?mode=" + mode + "&");
				out.print("tm=lyrics&");
				if (intMode == 0) {
					out.print("list=" + currentplaylistIndex + "&");
				} else if (intMode == 2) {
					out.print("listname=PatioTunes Search&");
				}
				out.print("track=" + currentTrack.getID() + "\">");
				out.print("<img src=\"lyrics.gif\" width=13 height=13 border=0 alt=\"Show Lyrics\"></a></td>");
			} else {
				out.print("<td>&nbsp;</td>");
			}
			if (currentTrack.getArtwork() == null) {
				numCols = 4;
				out.print("<td align=right valign=top><a href=\"ptTrack?mode=" + mode + "&");
				out.print("tm=art&");
				if (intMode == 0) {
					out.print("list=" + currentplaylistIndex + "&");
				} else if (intMode == 2) {
					out.print("listname=PatioTunes Search&");
				}
				out.print("track=" + currentTrack.getID() + "\">");
				out.print("<img src=\"find_artwork.gif\" width=13 height=13 border=0 alt=\"Find Artwork\"></a></td>");
			}
			// Closes the nested thumbnail table only when it was opened above, which keeps the
			// markup balanced.
			if (smallArtwork) {
				out.println("</td></tr></table>");
			}
			out.print("</td>");
			if ((PatioTunesServer.getShowCurrentTrackArtwork() == 2) && currentTrack.getArtwork() != null) {
				// Large artwork width is the client width minus 64, capped at ARTWORK_WIDTH_MAX. A
				// 300-pixel client gives 236 unless the cap is smaller.
				int width = Math.min((cc.getWidth() - 64), Constants.ARTWORK_WIDTH_MAX);
				out.println("</tr><tr><td align=\"center\" colspan=" + numCols + "><img src=\"spacer.gif\" width=1 height=3></td>");
				int ls = currentTrack.getArtwork().lastIndexOf(Resource.SEPARATOR);
				out.println("</tr><tr><td align=\"center\" colspan=" + numCols + "><img src=\"" + currentTrack.getArtwork().substring(ls + 1) + "\" width=" + width + "></td>");
			}
			
		} else {
			out.print("<td colspan=" + numCols + ">Select from the options below to begin.</td>");
		}
		out.println("</tr>");

		// The transport bar row spans whichever column count was chosen above.
		out.println("<tr><td colspan=" + numCols + " align=center>" + getDirectionButtons(playing, currentplaylist) + "</td></tr>");
		out.println("</table>");		

		// artist mode
		if (intMode == 1) {
			// An artist id already held by the server takes precedence. Otherwise currArtistID
			// stays null, and the current track's artist name drives the selection below.
			if (PatioTunesServer.getSelectedArtistID() != null) {
				currArtistID = PatioTunesServer.getSelectedArtistID();
			}
			// Expansion state is kept per artist by the server. Without an artist id, a new
			// ArtistExpansions that is not stored anywhere records only this request's expand or
			// collapse.
			ArtistExpansions expansions = null;
			if (currArtistID != null) {
				expansions = PatioTunesServer.getExpandedAlbumIndices(currArtistID);
			} else {
				expansions = new ArtistExpansions();
			}
			String expand = request.getParameter("expand");
			String collapse = request.getParameter("collapse");
			// The expand and collapse parameters are album indices from the links built below.
			// Both are parsed inside one try, so a non-numeric expand value also skips the
			// collapse step.
			try {
				if ((expand != null) && (expand.length() > 0)) {
					expansions.expand(new Integer(expand));
				}
				if ((collapse != null) && (collapse.length() > 0)) {
					expansions.collapse(new Integer(collapse));
				}
			} catch (NumberFormatException nfe) {

			}
		
			out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");

			out.println("<tr><td>");
			// The hidden action defaults to artist. The group go button rewrites it to group in
			// its onClick before the form submits.
			out.println("<input type=hidden name=\"a\" value=\"artist\">");
			Integer artistGroupId = PatioTunesServer.getSelectedArtistGroup();
			String startGrp = null;
			String endGrp = null;
			// With grouping on, a drop-down lists groups 0 to numArtistGroups-1. Each is labelled
			// start - end, or Other when the group has no start character. The held group, or the
			// default group, is preselected, and its bounds restrict the artist list.
			if (PatioTunesServer.getGroupArtists()) {
				if (artistGroupId == null) {
					artistGroupId = PatioTunesServer.defaultArtistGroup;
				}
				out.println("<select name=\"artistgroup\">");
				for (int i=0;i<PatioTunesServer.numArtistGroups;i++) {
					Integer iGrp = new Integer(i);
					String group = "";
					String start = PatioTunesServer.getStartGroupChar(iGrp);
					if (start == null) {
						group = "Other";
					}else {
						group  = PatioTunesServer.getStartGroupChar(iGrp) + " - " + PatioTunesServer.getEndGroupChar(iGrp);
					}
					if (artistGroupId.intValue() == i) {
						out.println("<option SELECTED value=\"" + i + "\">" + group + "</option>");
					} else {
						out.println("<option value=\"" + i + "\">" + group + "</option>");
					}
				}
				out.println("</select></td>");
				out.println("<td align=\"right\"><input type=\"Image\" src=\"go.gif\" width=16 height=15 onClick=\"javascript:document.forms.main.a.value='group';\"></td></tr>");
				out.println("<tr><td colpsan=3><img src=\"spacer.gif\" width=1 height=2></td></tr>");
				out.println("<tr><td>");
				// Bounds of the chosen group; for the Other group both are null, which the filter
				// below handles separately.
				startGrp = PatioTunesServer.getStartGroupChar(artistGroupId);
				endGrp = PatioTunesServer.getEndGroupChar(artistGroupId);
			}
			
			// artistIDs maps an artist name (the key) to an id, and artists maps that id to the
			// artist's AlbumList. Option order follows the iteration order of artistIDs.
			Map artists = Cache.getArtistMap();
			Map artistIDs = Cache.getArtistIDMap();
			AlbumList albums = null;
			AlbumList currentAlbumList = null;
			out.println("<select name=\"artistid\">");
			Iterator iit = artistIDs.entrySet().iterator();
			while (iit.hasNext()) {
				Map.Entry entry = (Map.Entry)iit.next();
				if (PatioTunesServer.getGroupArtists()) {
					// The filter compares the first character of the upper-cased name with the
					// first characters of the group bounds, inclusive. With bounds A and F, beck
					// gives B and is listed, while Zappa is skipped.
					char first = ((String)(entry.getKey())).toUpperCase().charAt(0);
					if (startGrp == null && endGrp == null) {
						// the "Other" group leaves out artists starting with a digit or letter
						if (first >= '0' && first <= '9' || first >= 'A' && first <= 'Z') continue;
					}else if (!(first >= startGrp.charAt(0) && first <= endGrp.charAt(0))) {
						continue;
					}
				}
				Integer key = (Integer)entry.getValue();
				albums = (AlbumList)artists.get(key);
				String artist = albums.getArtistName();
				String artistTrim;
				// Names longer than the configured character count are cut to that many
				// characters, escaped, and given ... at the end. With a count of 20, a
				// 25-character name shows 20 characters plus the dots.
				if ( artist.length() > getOptionCharacterCount()) {
					artistTrim = escapeHtml(artist.substring(0, getOptionCharacterCount())) + "...";
				}else {
					artistTrim = escapeHtml(artist);
				}
				// The option is selected when it matches the held artist id or, failing that, the
				// current track's artist name ignoring case. Its AlbumList is kept for the album
				// table, and if several options match, the last one wins.
				if (currArtistID != null) {
					if (currArtistID.equals(key)) {
						out.println("<option SELECTED value=\"" + key + "\">" + artistTrim + "</option>");
						currentAlbumList = albums;
					} else {
						out.println("<option value=\"" + key + "\">" + artistTrim + "</option>");
					}
				} else {
					if (currArtist != null && artist.equalsIgnoreCase(currArtist)) {
						out.println("<option SELECTED value=\"" + key + "\">" + artistTrim + "</option>");
						currentAlbumList = albums;
					} else {
						out.println("<option value=\"" + key + "\">" + artistTrim + "</option>");
					}
				}
			}
			out.println("</select></td>");
			out.println("<td align=\"right\"><input type=\"Image\" src=\"go.gif\" width=16 height=15></td></tr>");
			out.println("<tr><td colpsan=3><img src=\"spacer.gif\" width=1 height=4></td></tr>");
			out.println("</table>");
			// Album rows appear only when some artist option was selected above.
			if (currentAlbumList != null) {
				out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\" bgcolor=\"" + background1 + "\">");

				Iterator it = currentAlbumList.iterator();
				int idx = 0;
				// Reset so the first album row gets background2. Album and track rows then take
				// turns in one alternating sequence.
				resetRowBackground();
				while (it.hasNext()) {
					Album album = (Album)it.next();
					String albumName = album.getName();
					boolean selectedAlbum = false;
					// selectedAlbum marks the album of the current track by exact name.
					if (currAlbum != null && currAlbum.equals(album.getName())) {
						selectedAlbum = true;
					}
					// Expansion order of precedence: an explicit recorded choice for this index,
					// then the auto-expand setting, then the current track's album. An expanded
					// album drops the selected mark, so plus_select only flags a collapsed album
					// that holds the current track.
					boolean expanded = false;
					if (expansions != null && expansions.isUnderstood(idx)) {
						expanded = expansions.isExpanded(idx);
					} else if (PatioTunesServer.getAutoExpandAlbums()) {
						expanded = true;
					} else if (selectedAlbum) {
						expanded = true;
					}
					if (expanded) {
						selectedAlbum = false;
					}
					String bk = getRowBackground();
					out.print("<tr valign=top>");
					out.print("<td width=17 align=right bgcolor=\"" + bk + "\">");
					if (expanded) {
						// Links carry the album's position idx back to pt, where the next request
						// applies it through expansions.
						out.print("<a href=\"pt?mode=artist&collapse=" + idx + "\">");
						out.print("<img src=\"minus.gif\" width=16 height=13 border=0>");
					} else {
						out.print("<a href=\"pt?mode=artist&expand=" + idx + "\">");
						if (selectedAlbum) {
							out.print("<img src=\"plus_select.gif\" width=16 height=13 border=0>");
						} else {
							out.print("<img src=\"plus.gif\" width=16 height=13 border=0>");
						}
					}
					out.print("</a></td>");
					out.println("<td colspan=\"2\" bgcolor=\"" + bk + "\">");
					boolean smallArtwork = false;
					if (PatioTunesServer.getShowAlbumArtwork() == 1 && album.getArtwork() != null) {
						smallArtwork = true;
						out.println("<table cellpadding=\"0\" cellspacing=\"0\"><tr valign=\"top\"><td>");
						int ls = album.getArtwork().lastIndexOf(Resource.SEPARATOR);
						// Album links play the album's first track within the Library, so
						// getTrack(0) expects each album to hold at least one track.
						out.println("<a href=\"ptcArtist?a=plt&track=" + album.getTrack(0).getID() + "&listname=Library\">");
						out.println("<img src=\"" + album.getArtwork().substring(ls + 1) + "\" width=\"" + Constants.ARTWORK_WIDTH_MIN + "\" align=\"top\" vspace=\"2\" border=0></a></td><td><img src=\"spacer.gif\" width=\"4\" height=\"2\"></td><td>");
					}
					out.println("<a href=\"ptcArtist?a=plt&track=" + album.getTrack(0).getID() + "&listname=Library\">" + escapeHtml(albumName) + "</a>");
					if (smallArtwork) {
						out.print("</td></tr></table>");
					}
					out.print("</td>");
					if (album.getArtwork() == null) {
						out.print("<td align=right bgcolor=\"" + bk + "\" ><a href=\"ptTrack?mode=" + mode + "&");
						out.print("tm=art_album_only&");
						out.print("track=" + album.getTrack(0).getID() + "\">");
						out.print("<img src=\"find_artwork.gif\" width=13 height=13 border=0 alt=\"Find Artwork\"></a></td>");
					} else {
						out.print("<td width=\"13\" align=right bgcolor=\"" + bk + "\">&nbsp;</td>");
					}
					out.print("</tr>");
					// Setting 2 adds a full-width artwork row between spacer rows, using the same
					// width rule as the now-playing artwork.
					if ((PatioTunesServer.getShowAlbumArtwork() == 2) && album.getArtwork() != null) {
						int width = Math.min((cc.getWidth() - 64), Constants.ARTWORK_WIDTH_MAX);
						out.println("<tr><td bgcolor=\"" + bk + "\" align=\"center\" colspan=4><img src=\"spacer.gif\" width=1 height=3></td></tr>");
						out.print("<tr><td align=right bgcolor=\"" + bk + "\">&nbsp;</td>");
						out.print("<td width=\"" + getBoxWidth() + "\" colspan=3 bgcolor=\"" + bk + "\">");
						int ls = album.getArtwork().lastIndexOf(Resource.SEPARATOR);
						out.println("<a href=\"ptcArtist?a=plt&track=" + album.getTrack(0).getID() + "&listname=Library\">");			
						out.println("<img src=\"" + album.getArtwork().substring(ls + 1) + "\" width=\"" + width + "\" border=0></a></td></tr>");
						out.println("<tr><td bgcolor=\"" + bk + "\" align=\"center\" colspan=4><img src=\"spacer.gif\" width=1 height=3></td></tr>");
					}
					// Tracks are fetched lazily. The first expansion asks the controller for the
					// album of its start track, stores those tracks on the cached Album and marks
					// it loaded, so later expansions reuse them without another controller call.
					if (expanded) {
						Iterator tracksIterator;
						Track firstTrack = album.getStartTrack();
						if (!album.isLoaded()) {
							Album temp = iTunesController.instance().getAlbumForTrack(firstTrack);
							tracksIterator = temp.getTracks().iterator();
							album.setLoaded(true);
							album.setTracks(temp.getTracks());
						}else {
							tracksIterator = album.getTracks().iterator();
						}
						while (tracksIterator.hasNext()) {
							Track t = (Track)tracksIterator.next();
							bk = getRowBackground();
							out.print("<tr valign=\"top\"><td bgcolor=" + bk + ">&nbsp;</td>");
							out.print("<td width=\"11\" bgcolor=" + bk + ">");
							boolean selectedTrack = false;
							// Within an album, a track is highlighted by its name alone.
							if (currTrack != null && t.getName().equals(currTrack)) {
								selectedTrack = true;
								out.println("<img src=\"bullet_select.gif\" width=11 height=7 border=0>");
							} else {
								out.println("<img src=\"bullet.gif\" width=11 height=7 border=0>");
							}
							out.println("</td>");
							out.println("<td bgcolor=" + bk + ">");
							out.print("<a href=\"ptcArtist?a=plt&track=" + t.getID() + "&listname=Library\">");
							if (selectedTrack) {
								out.print("<font color=\"cc6600\">");
								out.print(escapeHtml(t.getName()) + "</font>");
							} else {
								out.print(escapeHtml(t.getName()));
							}
							out.print("</a></td>");
							out.print("<td align=right bgcolor=" + bk + "><a href=\"ptcArtist?a=dup&track=" + t.getID() + "\">");
							out.print("<img src=\"playlist_add.gif\" width=13 height=13 border=0 alt=\"Add to PatioTunes Playlist\"></a></td>");						
						}
					}
					idx++;
				}
				out.println("</table>");
			}
		
		// search mode
		} else if (intMode == 2) {
			out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");

			out.println("<tr valign=middle>");
			out.println("<td>");
			out.println("<input type=hidden name=\"a\" value=\"search\">");
			// Keywords come from Cache, where the last search left them, and are escaped for the
			// value attribute. An empty string means no result list is printed.
			String kw = "";
			if (Cache.getKeywords() != null) {
				kw = escapeHtml(Cache.getKeywords());
			}
			out.println("<INPUT TYPE=text name=\"key\" value=\"" + kw + "\" class=\"search\">");
			out.println("</td>");
			out.println("<td align=\"right\" nowrap>");
			out.print("<input type=\"Image\" src=\"go.gif\"></td></tr>");
			out.print("<tr><td align=center colspan=2>");
			// fields holds flags for artist, album and track title at positions 0, 1 and 2, and a
			// positive value checks the box. With no keywords, the track box is checked regardless
			// of its flag.
			int[] fields = Cache.getSearchFields();
			String artistChecked = "";
			String albumChecked = "";
			String trackChecked = "";
			if (fields[0] > 0) {
				artistChecked = "CHECKED";
			}
			if (fields[1] > 0) {
				albumChecked = "CHECKED";
			}
			if (fields[2] > 0) {
				trackChecked = "CHECKED";
			}
			if (kw.length() == 0) {
				trackChecked = "CHECKED";
			}
			// Clients 400 pixels or wider get the three checkboxes on one row, and narrower ones
			// get them stacked. This width comes from getClientConfiguration() with no user agent,
			// not from cc.
			if (PatioTunesServer.getClientConfiguration().getWidth() >= 400) {
				out.println("<table cellpadding=0 cellspacing=0><tr><td align=right>Search in:</td><td><INPUT TYPE=checkbox " + artistChecked + " name=\"f0\"></td><td>Artist&nbsp;</td>");
				out.println("<td><INPUT TYPE=checkbox " + albumChecked + " name=\"f1\"></td><td>Album Title&nbsp;</td>");
				out.println("<td><INPUT TYPE=checkbox " + trackChecked + " name=\"f2\"></td><td>Track Title</td>");
				out.println("</tr></table>");
			} else {
				out.println("<table cellpadding=0 cellspacing=0>");
				out.println("<tr><td align=right>Search in:</td><td><INPUT TYPE=checkbox " + artistChecked + " name=\"f0\"></td><td>Artist</td></tr>");
				out.println("<tr><td rowspan=2>&nbsp;</td><td><INPUT TYPE=checkbox " + albumChecked + " name=\"f1\"></td><td>Album Title</td></tr>");
				out.println("<tr><td><INPUT TYPE=checkbox " + trackChecked + " name=\"f2\"></td><td>Track Title</td></tr>");
				out.println("</table>");
			}
			out.println("</td></tr>");
			out.println("<tr><td colspan=2><img src=\"spacer.gif\" width=1 height=4></td></tr>");
			out.println("</table>");
			// Results are the cached PatioTunes Search playlist, cut after cMax rows. idx counts a
			// row before the limit check, so with cMax 50 and 80 results exactly 50 rows print and
			// the loop stops.
			if (kw.length() > 0) {
				int cMax = PatioTunesServer.getMaxSearchTracks();
				int idx = 0;
				ArrayList al = Cache.getPlaylist("PatioTunes Search");

				out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");
				if (al.size() > 0) {
					Iterator tracks = al.iterator();
					String bulletString = null;
					resetRowBackground();
					while (tracks.hasNext()) {
						Track t = (Track)tracks.next();
						idx++;
						boolean selectedTrack = false;
						// A result is highlighted when its name equals the current track and its
						// full name contains the current artist after position 0. An indexOf
						// result of 0 does not count.
						if (currTrack != null && t.getName().equals(currTrack) && currArtist != null && t.getFullName().indexOf(currArtist) > 0) {
							selectedTrack = true;
							bulletString = "<img src=\"bullet_select.gif\" width=11 height=7 border=0>";
						} else {
							bulletString = "<img src=\"bullet.gif\" width=11 height=7 border=0>";
						}
						String bk = getRowBackground();
						out.print("<tr valign=top>");
						out.println("<td width=\"" + BULLET_WIDTH + "\" align=\"right\" bgcolor=\"" + bk + "\">" + bulletString + "</td>");
						out.println("<td bgcolor=" + bk + ">");
						out.print("<a href=\"ptcSearch?a=plt&track=" + t.getID() + "&listname=PatioTunes Search\">");
						if (selectedTrack) {
							out.print("<font color=\"cc6600\">");
							out.print(escapeHtml(t.getFullName()) + "</font>");
						} else {
							out.print(escapeHtml(t.getFullName()));
						}
						out.print("</a></td>");
						out.print("<td align=right bgcolor=" + bk + ">");
						out.print("<a href=\"ptcSearch?a=dup&track=" + t.getID() + "&listname=PatioTunes Search\">");
						out.print("<img src=\"playlist_add.gif\" width=13 height=13 border=0 alt=\"Add to PatioTunes Playlist\"></a></td>");
						out.print("</tr>");
						if (idx >= cMax) {
							break;
						}
					}
					// the ellipsis row only shows when the result list was cut at the limit
					if (idx >= cMax) {
						out.print("<tr valign=top>");
						out.print("<td>&nbsp;</td><td>...</td></tr>");
					}
				}else {
					out.print("<tr><td colspan=2><font color=\"CECECE\">Nothing found.</font></td></tr>");
				}
				// The divider and the clear link appear only when at least one result row was
				// printed.
				if (idx > 0) {
					out.print("<tr><td colspan=3><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\"" + getBoxWidth() + "\" height=\"1\"></td></tr>");
					out.print("<tr><td colspan=2 align=right>Clear Results&nbsp;</td><td><a href=\"" + getTargetServlet() + "?a=clearSearch\"><img src=\"playlist_remove.gif\" width=13 height=13 border=0></a></td></tr>");
				}
				out.print("</table>");
			}
		

		// playlist mode
		} else {
			out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");
			out.println("<tr>");
			out.println("<td>");
			out.println("<input type=hidden name=\"a\" value=\"playlist\">");
			// Option values are 1-based positions, the same numbering as currentplaylistIndex, so
			// the playing list comes out preselected.
			out.println("<select name=\"list\">");
			Collection playlistChoices = Cache.getPlaylists();
			int count = 1;
			Iterator it = playlistChoices.iterator();
			while (it.hasNext()) {
				String list = (String)it.next();
				String displayList;
				if ( list.length() > getOptionCharacterCount()) {
					displayList = escapeHtml(list.substring(0, getOptionCharacterCount())) + "...";
				}else {
					displayList = escapeHtml(list);
				}
				if (currentplaylistIndex == count) {
					out.println("<option SELECTED value=" + count + ">" + displayList + "</option>");
					currentplaylistIndex = count;
				} else {
					out.println("<option value=" + count + ">" + displayList + "</option>");
				}
				count++;
			}
			out.println("</select></td>");
			out.println("<td align=\"right\"><input type=\"Image\" src=\"go.gif\"></td></tr>");
			out.println("<tr><td colpsan=3><img src=\"spacer.gif\" width=1 height=4></td></tr>");
			out.println("</table>");
			// The Library gets no track listing; any other list prints at most
			// getMaxVisiblePlayListTracks rows.
			if (currentplaylist != null && !currentplaylist.equals("Library")) {
				int cMax = PatioTunesServer.getMaxVisiblePlayListTracks();
				int c = 0;
				int idx = 0;
				// When the list exceeds cMax, rows before the current track are skipped and the
				// window starts at that track. With cMax 20, 100 tracks and the current track at
				// position 41, rows 41 to 60 print, then row 61 takes c to 21, prints ... and
				// stops. If the current track is not in the list, no rows print. A list of cMax or
				// fewer tracks never reaches the ellipsis.
				boolean tooBig;
				ArrayList al = Cache.getPlaylist(currentplaylistIndex);
				tooBig = al.size() > cMax;
				out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");
				Iterator tracks = al.iterator();
				boolean foundSelectedTrack = false;
				String bulletString = null;
				resetRowBackground();
				while (tracks.hasNext()) {
					Track t = (Track)tracks.next();
					idx++;
					boolean selectedTrack = false;
					if (currTrack != null && t.getName().equals(currTrack) && currArtist != null && t.getFullName().indexOf(currArtist) > 0) {
						selectedTrack = true;
						foundSelectedTrack = true;
						bulletString = "<img src=\"bullet_select.gif\" width=11 height=7 border=0>";
					} else {
						bulletString = "<img src=\"bullet.gif\" width=11 height=7 border=0>";
					}
					if (tooBig) {
						if (!foundSelectedTrack) continue;
						c++;
					}else {
						c++;
					}
					if (c > cMax) {
						out.print("<tr valign=top>");
						out.print("<td>&nbsp;</td><td>...</td></tr>");
						break;
					}
					String bk = getRowBackground();
					out.print("<tr valign=top>");
					out.println("<td width=\"" + BULLET_WIDTH + "\" align=\"right\" bgcolor=\"" + bk + "\">" + bulletString + "</td>");
					// The name column takes the box width minus the 14-pixel bullet column.
					out.println("<td width=\"" + (getBoxWidth() - BULLET_WIDTH) + "\" bgcolor=" + bk + ">");
					out.print("<a href=\"ptc?a=plt&track=" + t.getID() + "&list=" + currentplaylistIndex + "\">");
					if (selectedTrack) {
						out.print("<font color=\"cc6600\">");
						out.print(escapeHtml(t.getFullName()) + "</font>");
					} else {
						out.print(escapeHtml(t.getFullName()));
					}
					out.print("</a></td>");
					out.print("</tr>");
				}
				out.print("</table>");
			}
		
		}

		// display the controls
		out.println("<table border=0 cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\" bgcolor=\"" + background1 + "\">");
		out.println("<tr>");
		out.println("<td colspan=\"4\"><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\"100%\" height=\"1\"></td></tr>");
		out.println("<tr valign=\"middle\">");
		// The controller's volume text is parsed as an integer, divided by ten and rounded up to a
		// step from 0 to 10. For example, 73 gives 7.3 and step 8, while 70 gives step 7. Null or
		// non-numeric text leaves the middle step 5.
		String lastVolume = iTunesController.instance().getVolume();
		int vl = 5;
		if (lastVolume != null) {
			try {
				double d = (new Integer(lastVolume.trim())).intValue()/10.0;
				vl = (int)Math.ceil(d);
			} catch (NumberFormatException nfe) {
			}
		}

		out.println("<td width=17><img src=\"volume.gif\" width=14 height=15 border=0></td>");
		out.println("<td><select name=\"volume\" class=\"volume\" onChange=\"changeVolume()\">");
		// Options have no value attribute, so the selected index equals the displayed step that
		// changeVolume sends.
		for(int x=0;x<11;x++) {
			out.print("<option");
			if (x == vl) {
				out.print(" SELECTED");
			}
			out.print(">" + x + "</option>");
		}
		out.println("</select></td>");
		out.println("<td align=center>&nbsp;");
		out.println("</td>");
		out.println("<td align=\"right\" width=\"45\"><a href=\"http://www.vendor.example/patiotunes\" target=\"new\"><img src=\"logo_stamp.gif\" width=45 height=15 border=\"0\"></td>");
		out.println("</tr></table>");
		out.println("</td><td align=\"right\"><img src=\"pixel_ltb.gif\" height=\"100%\" width=\"1\"></td>");
 		out.println("</tr>");
		out.println("<tr valign=\"bottom\"><td width=\"5\"><img src=\"corner_ll.gif\" width=5 height=5></td><td><img src=\"pixel_ltb.gif\" width=\"" + getBoxWidth() + "\" height=\"1\"></td><td width=\"5\"><img src=\"corner_lr.gif\" width=5 height=5></td></tr>");
		// The options and help links appear only for mutable client configurations, and both carry
		// the current mode.
		if (cc.isMutable()) {
			out.println("<tr valign=top><td colspan=3 bgcolor=\"" + getBackgroundColor() + "\"><a href=\"ptOptions?mode=" + mode + "\">" +
						"<img src=\"options.gif\" width=86 height=12 border=0></a><a href=\"ptHelp?mode=" + mode + "\"><img src=\"help.gif\" width=49 height=12 border=0></a></td></tr>");
		}
		out.println("</table>");

		// show local playlist if for artist or search mode
		if (intMode == 1 || intMode == 2) {
			// In the artist and search views, the PatioTunes playlist panel follows the controls
			// whenever the cached list is non-empty. This check also guarantees the entry that
			// get(0) reads below.
			ArrayList patioTunesPlaylist = Cache.getPatioTunesPlaylist();
			if (!patioTunesPlaylist.isEmpty()) {
				out.println("<img src=\"spacer.gif\" width=1 height=6>");
				out.println("<table cellpadding=0 cellspacing=0 border=0 bgcolor=\"" + background1 + "\" width=\"" + getInnerBoxWidth() + "\">");
				out.println("<tr><td width=\"5\"><img src=\"corner_ul.gif\" width=5 height=5></td><td valign=\"top\"><img src=\"pixel_ltb.gif\" width=\"" + getBoxWidth() + "\" height=\"1\"></td><td width=\"5\"><img src=\"corner_ur.gif\" width=5 height=5></td>");
				out.println("</tr>");
				out.println("<tr><td align=\"left\"><img src=\"pixel_ltb.gif\" height=\"100%\" width=\"1\"></td>");
				out.println("<td bgcolor=\"" + background1 + "\" width=\"" + getBoxWidth() + "\">");
				out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");
				out.println("<tr valign=top>");
				// When the playing playlist is PatioTunes, the header just says playing. Otherwise
				// a go link starts that playlist from its first track.
				if (currentplaylist != null && currentplaylist.equals("PatioTunes")) {
					out.print("<td width=17><img src=\"playlist.gif\" width=12 height=12 hspace=\"2\"></td>");
					out.print("<td><b>PatioTunes Playlist</b></td>");
					out.print("<td align=\"right\"><i>playing</i></td>");
				} else {
					out.print("<td width=17><img src=\"playlist_off.gif\" width=12 height=12 hspace=\"2\"></td>");
					out.print("<td><b>PatioTunes Playlist</b></td>");
					out.print("<td align=\"right\">");
					Track firstTrack = (Track)patioTunesPlaylist.get(0);
					out.print("<a href=\"" + getTargetServlet() + "?a=plt&track=" + firstTrack.getID() + "&listname=PatioTunes\">");
					out.print("<img src=\"go.gif\" width=16 height=15 border=0></a>");
					out.print("</td>");
				}
				out.print("</tr>");
				
				
				out.println("<tr><td colspan=3><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\"" + getBoxWidth() + "\" height=\"1\"></td></tr>");
				out.println("</table>");
				out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");
				Iterator tracks = patioTunesPlaylist.iterator();
				
				// No reset precedes this loop, so row colours continue from whatever state the
				// earlier list left in toggle.
				while (tracks.hasNext()) {
					String bk = getRowBackground();
					Track t = (Track)tracks.next();
					out.print("<tr valign=top>");
					out.println("<td width=\"" + BULLET_WIDTH + "\" bgcolor=\"" + bk + "\" align=\"right\">");
					boolean selectedTrack = false;
					// Here a track is matched by name only.
					if (currTrack != null && t.getName().equals(currTrack)) {
						selectedTrack = true;
						out.print("<img src=\"bullet_select.gif\" width=11 height=7 border=0>");
					} else {
						out.print("<img src=\"bullet.gif\" width=11 height=7 border=0>");
					}
					out.print("</td>");
					// The name column leaves room for the bullet column and the 13-pixel remove
					// icon: 274 - 14 - 13 = 247 for a 274-pixel box.
					out.println("<td width=\"" + (getBoxWidth() - BULLET_WIDTH - 13) + "\" bgcolor=" + bk + ">");
					out.print("<a href=\"" + getTargetServlet() + "?a=plt&track=" + t.getID() + "&listname=PatioTunes\">");
					if (selectedTrack) {
						out.print("<font color=\"cc6600\">");
						out.print(escapeHtml(t.getFullName()) + "</font>");
					} else {
						out.print(escapeHtml(t.getFullName()));
					}
					out.print("</a></td>");
					out.print("<td bgcolor=\"" + bk + "\">");
					// Per their labels, rem removes one track by id and clear at the bottom
					// removes the whole list, both through the current target servlet.
					out.print("<a href=\"" + getTargetServlet() + "?a=rem&track=" + t.getID() + "\">");
					out.print("<img src=\"playlist_remove.gif\" width=13 height=13 border=0 alt=\"Remove from PatioTunes Playlist\"></a></td>");
					out.print("</tr>");
				}
				out.print("<tr><td colspan=3><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\"" + getBoxWidth() + "\" height=\"1\"></td></tr>");
				out.print("<tr><td colspan=2 align=\"right\">Remove All&nbsp;</td><td><a href=\"" + getTargetServlet() + "?a=clear\"><img src=\"playlist_remove.gif\" width=13 height=13 border=0></a></td>");
				out.print("</tr>");
				out.print("</table>");
				out.println("</td><td align=\"right\"><img src=\"pixel_ltb.gif\" height=\"100%\" width=\"1\"></td>");
				out.println("</tr>");
				out.println("<tr><td width=\"5\"><img src=\"corner_ll.gif\" width=5 height=5></td><td valign=\"bottom\"><img src=\"pixel_ltb.gif\" width=\"" + getBoxWidth() + "\" height=\"1\"></td><td width=\"5\"><img src=\"corner_lr.gif\" width=5 height=5></td></tr>");
				out.println("</table>");
			}
		}
		out.println("</td></tr></table></center>");
		out.println("</body></html>");
	}

	/**
	 * Builds the centred transport bar. Each side spacer is (box width - 43) / 2, so a 274-pixel
	 * box gives 115. While stopped, previous and next are plain images and only play links. While
	 * playing, previous and next carry the escaped playlist name as listname, and the middle
	 * button pauses.
	 */
	private String getDirectionButtons(boolean playing, String currentplaylist) {
		StringBuffer sb = new StringBuffer();
		int sidewidth = (getBoxWidth()-43)/2;
		sb.append("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");
		sb.append("<tr valign=middle>");
		sb.append("<td align=left><img src=\"pixel_ltb.gif\" width=\"" + sidewidth + "\" height=\"1\"><td>");
		if (!playing) {
			sb.append("<td width=12><img src=\"prev_off.gif\" width=12 height=15></td>");
			sb.append("<td width=17><a href=\"" + getTargetServlet() + "?a=pl\"><img src=\"play.gif\" width=13 height=15 border=0 vspace=5 alt=\"Play\" hspace=2></a></td>");
			sb.append("<td width=12><img src=\"next_off.gif\" width=12 height=15></td>");				
		} else {
			String plistPrevNext = "";
			if (currentplaylist != null) {
				plistPrevNext = "&listname=" + escapeHtml(currentplaylist);
			}
			sb.append("<td width=12><a href=\"" + getTargetServlet() + "?a=prev" + plistPrevNext + "\"><img src=\"prev.gif\" width=12 height=15 border=0 alt=\"Previous Track\"></a></td>");
			sb.append("<td width=17><a href=\"" + getTargetServlet() + "?a=pau\"><img src=\"pause.gif\" width=13 height=15 border=0 vspace=5 alt=\"Pause\" hspace=2></a></td>");
			sb.append("<td width=12><a href=\"" + getTargetServlet() + "?a=next" + plistPrevNext + "\"><img src=\"next.gif\" width=12 height=15 border=0 alt=\"Next Track\"></a></td>");
		}
		sb.append("<td align=right><img src=\"pixel_ltb.gif\" width=\"" + sidewidth + "\" height=\"1\"><td>");
		sb.append("</tr></table>");
		return sb.toString();
	}
	
	/**
	 * Builds the three mode tabs, each linking to pt with its mode. The tab whose index matches
	 * gets the _on image and the others get _off, so an index outside 0 to 2 lights none.
	 */
	private String getTabs(int selectedIndex) {
		String playlistSuffix = "_off.gif";
		if (selectedIndex == 0) {
			playlistSuffix = "_on.gif";
		}
		String artistSuffix = "_off.gif";
		if (selectedIndex == 1) {
			artistSuffix = "_on.gif";
		}
		String searchSuffix = "_off.gif";
		if (selectedIndex == 2) {
			searchSuffix = "_on.gif";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<table cellpadding=0 cellspacing=0 border=0>");
		sb.append("<tr>");
		sb.append("<td><a href=\"pt?mode=playlist\"><img src=\"tab_playlist" + playlistSuffix + "\" width=28 height=13 border=0></a></td>");
		sb.append("<td><a href=\"pt?mode=artist\"><img src=\"tab_artist" + artistSuffix + "\" width=28 height=13 border=0 hspace=2></a></td>");
		sb.append("<td><a href=\"pt?mode=search\"><img src=\"tab_search" + searchSuffix + "\" width=28 height=13 border=0></a></td>");
		sb.append("</tr>");
		sb.append("</table>");
		return sb.toString();
	}
	
	/**
	 * Alternation state for getRowBackground, kept on the instance between calls.
	 * resetRowBackground sets it so that the next row gets background2.
	 */
	boolean toggle = false;

	/**
	 * Returns background2 and flips to true, then background1 and flips back, so consecutive calls
	 * alternate.
	 */
	private String getRowBackground() {
		if (toggle) {
			toggle = false;
			return background1;
		}
		toggle = true;
		return background2;
	}
	private void resetRowBackground() {
		toggle = false;
	}
	
	private String getBackgroundColor() {
			return "CCCCFF";
	}

	/**
	* Escapes the HTML special characters of a value written into the page; null stays null.
	*/
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		// The buffer starts at the input's length and grows as entities add characters. Tom &
		// Jerry's becomes Tom &amp; Jerry&#39;s.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * BULLET_WIDTH is the pixel width of the bullet column in track lists. The -1 values hold
	 * until service calls setWidth and setOptionCharacterCount.
	 */
	private final int BULLET_WIDTH = 14;
	private int outerBoxWidth = 300;
	private int optionCharacterCount = -1;	
	private int outerBoxPadding = 8;
	private int innerBoxWidth = -1;
	private int boxWidth = -1;
	
	/**
	 * Derives the nested widths: inner is outer minus twice the padding, and box is inner minus 10
	 * for the two 5-pixel corner columns. A width of 300 with padding 8 gives inner 284 and box
	 * 274.
	 */
	private void setWidth(int w, int padding) {
		outerBoxWidth = w;
		outerBoxPadding = padding;
		innerBoxWidth = outerBoxWidth - (outerBoxPadding * 2);
		boxWidth = innerBoxWidth - 10;
	}
	
	private int getOuterBoxWidth() {
		return outerBoxWidth;
	}

	private int getOuterBoxPadding() {
		return outerBoxPadding;
	}

	private int getInnerBoxWidth() {
		return innerBoxWidth;
	}

	private int getBoxWidth() {
		return boxWidth;
	}
	
	public int getOptionCharacterCount() {
		return optionCharacterCount;
	}
	
	public void setOptionCharacterCount(int c) {
		optionCharacterCount = c;
	}

	/**
	 * Box width less 16, for example 258 for a 274-pixel box.
	 */
	public int getDropDownWidth() {
		return getBoxWidth()-16;
	}

	/**
	* Run when server is about to unload.<P>
	*/
	public void destroy() {
	}

	public String getServletInfo() {
		return null;
	}

	public ServletConfig getServletConfig() {
		return null;
	}

	/**
	 * Path of the servlet that forms, transport links and playlist links target; service sets it
	 * from the mode.
	 */
	private String getTargetServlet() {
		return targetServlet;
	}
	
	private void setTargetServlet(String value) {
		targetServlet = value;
	}

	/**
	 * Toggles muting through the process-wide system property premutevolume. If the property is
	 * absent or empty, it reads the volume, sets the volume to 0 and stores the old value.
	 * Otherwise it restores the stored value and empties the property. A volume of 60 thus becomes
	 * 0 with 60 stored, and the next call sets 60 again.
	 */
	private void mute() throws IOException {
		String volume = System.getProperty("premutevolume");
		if (volume == null || volume.length() == 0) {
			String lastVolume = AppleScript.execute("tell app \"iTunes\" to sound volume");			
			AppleScript.execute("tell app \"iTunes\" to set sound volume to 0");			
			System.setProperty("premutevolume", lastVolume);
		} else {
			AppleScript.execute("tell app \"iTunes\" to set sound volume to " + volume);
			System.setProperty("premutevolume", "");
		}
	}
	
	/**
	 * Starts as ptc and changes only when a request names a recognised mode.
	 */
	private String targetServlet = "ptc";
}
