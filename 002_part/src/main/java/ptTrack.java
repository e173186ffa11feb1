import com.obvelor.patiotunes.AmazonSearch;
import com.obvelor.patiotunes.ClientConfiguration;
import com.obvelor.patiotunes.PatioTunesServer;
import com.obvelor.patiotunes.Track;
import com.obvelor.patiotunes.iTunesController;
import com.obvelor.patiotunes.util.Build;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ptTrack implements Servlet {
	
	public static final String ACTION_FIND_ARTWORK = "art";
	public static final String ACTION_SAVE_ARTWORK = "sart";
	public static final String TRACK_MODE = "tm";
	public static final String ACTION = "a";
	
	public static final String TRACK = "track";
	public static final String TITLE = "title";
	public static final String ALBUM = "album";
	public static final String ARTIST = "artist";
	public static final String LIST_INDEX = "list";
	public static final String LIST_NAME = "listname";
	public static final String FILE_NAME = "filename";
		
	public void init(ServletConfig config) throws ServletException {
	}
	
	public void service(ServletRequest request, ServletResponse response)
		throws ServletException, IOException
	{
		String userAgent = request.getParameter("User-Agent");
		ClientConfiguration cc = PatioTunesServer.getClientConfiguration(userAgent);
		setWidth(cc.getWidth());

		PrintWriter out = response.getWriter();
		String mode = request.getParameter("mode");
		String trackMode = request.getParameter("tm");
		int iTrackMode = 0;
		if (trackMode != null) {
			if (trackMode.equals("lyrics")) {				
				iTrackMode = 0;
				setTargetServlet("pt");
			}
			else if (trackMode.equals("art")) {				
				iTrackMode = 1;
				setTargetServlet("ptTrack");
			}
			else if (trackMode.equals("rart")) {				
				iTrackMode = 2;
				if (mode.equals("artist")) {
					setTargetServlet("ptcArtist");
				}
				else if (mode.equals("search")) {
					setTargetServlet("ptcSearch");
				}
				else if (mode.equals("playlist")) {
					setTargetServlet("ptc");
				}
			}
		}

		out.println("HTTP/1.0 200 OK");
		out.println("Server: PatioTunes");
		out.println("Date: " + new Date());
		out.println("Connection: close");
		out.println("Content-Type: text/html");
		out.println("");

		out.println("<html><head>");
		out.println("<!-- version: " + Build.getCompleteVersionString() + "-->");
		out.println("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
		out.println("<META name=\"HandheldFriendly\" content=\"True\">");
		out.println("<style type=\"text/css\"><!-- td { font-family:" + cc.getFontFace() + "; font-size:" + cc.getFontSize() +
						";} select { font-family:" + cc.getFontFace() + "; font-size:" + cc.getFontSize() + "; }" + "--></style>");
		out.println("<title>PatioTunes Track</title>");
		out.println("</head>");
		out.println("<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" bgcolor=\"CCCCFF\" alink=\"0000FF\" vlink=\"0000FF\" link=\"0000FF\">");
		out.println("<form " + " name=\"main\" action='" + getTargetServlet() + "'>");

		out.println("<center><table cellpadding=\"" + getOuterBoxPadding() + "\" cellspacing=\"0\" border=\"0\" width=\"" + getOuterBoxWidth() + "\">");
		out.println("<tr valign=\"top\">");
		out.println("<td align=\"left\">");
		out.println("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" bgcolor=\"FFFFFF\" width=\"" + 
						getInnerBoxWidth() + "\">");
		out.println("<tr><td colspan=\"3\" valign=\"bottom\" align=\"left\" bgcolor=\"ccccff\"><img src=\"spacer.gif\" width=20 height=27><img src=\"cropped_top_icon.gif\" width=48 height=27></td></tr>");
		out.println("<tr valign=\"top\"><td width=\"5\"><img src=\"corner_ul.gif\" width=5 height=5></td>" +
			"<td><img src=\"pixel_ltb.gif\" width=\"" + getBoxWidth() + "\" height=\"1\"></td><td width=\"5\"><img src=\"corner_ur.gif\" width=5 height=5></td></tr>");
		out.println("<tr><td align=\"left\"><img src=\"pixel_ltb.gif\" height=\"100%\" width=\"1\"></td>");
		out.println("<td bgcolor=\"FFFFFF\" width=\"" + getBoxWidth() + "\">");

		String playlistIndex = request.getParameter(ptTrack.LIST_INDEX);
		String playlistName = request.getParameter(ptTrack.LIST_NAME);
		String track = request.getParameter(ptTrack.TRACK);

		Track theTrack = null;
		if (playlistIndex != null) {
			theTrack = iTunesController.instance().getTrack(Integer.valueOf(playlistIndex).intValue(), Integer.valueOf(track).intValue());
		}
		else {
			theTrack = iTunesController.instance().getTrack(playlistName, Integer.valueOf(track).intValue());
		}
		out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");
		
		out.print("<tr valign=top>");

		String title = null;
		String artist = null;
		String album = null;
		String lyrics = "";
		String artwork = null;
		
		if (theTrack != null) {
			title = theTrack.getName().trim();
			artist = theTrack.getArtist();
			album = theTrack.getAlbum();
			lyrics = theTrack.getLyrics();
			artwork = theTrack.getArtwork();
		}
		out.println("<td><b>");
		if (iTrackMode == 0) {
			out.print("Lyrics");
		}
		else if (iTrackMode == 1) {
			out.print("Find Artwork");
		}
		else if (iTrackMode == 2) {
			album = request.getParameter(ptTrack.ALBUM);
			artist = request.getParameter(ptTrack.ARTIST);
			title = request.getParameter(ptTrack.TITLE);
			out.print("Find Artwork Results");
		}
		out.print("</b></td>");
		out.print("</tr>");

		out.print("<tr><td><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\"" + getBoxWidth() + "\" height=\"1\"></td></tr>");

		int size = 15;
		if(cc.getWidth() >= 500) {
			size = 55;
		}
		else if(cc.getWidth() >= 400) {
			size = 40;
		}
		else if(cc.getWidth() >= 300) {
			size = 30;
		}
		else if(cc.getWidth() >= 250) {
			size = 20;
		}

		if (iTrackMode == 0) {
 			out.println("<tr><td valign=\"top\"><table>");
			out.println("<tr><td valign=\"top\"><b>Song: </b></td><td><b>" + escapeHtml(title) + "</b></td></tr>");
	 		out.println("<tr><td valign=\"top\" width=\"20\">Album: </td><td>" + escapeHtml(album) + "</td></tr>");
	 		out.println("<tr><td valign=\"top\">Artist: </td><td>" + escapeHtml(artist) + "</td></tr>");

			out.println("<tr><td colspan=\"2\"><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\"" + getBoxWidth() + "\" height=\"1\"></td></tr>");
			
			out.println("</table>");
			out.println("<tr><td><img src=\"spacer.gif\" width=1 height=5></td></tr>");
			out.print("<tr><td align=\"left\">");
			
			if (lyrics != null) {
				StringTokenizer token = new StringTokenizer(lyrics, "\n");
				while (token.hasMoreTokens()) {
					out.print(escapeHtml(token.nextToken()) + "<br>");
				}				
			}
			
			out.print("<br>&nbsp;</td></tr>");
			out.print("<tr><td align=\"center\"><input type=\"Submit\"  value=\"Back\"></td></tr>");
		}
		else if (iTrackMode == 1) {
 			out.println("<tr><td valign=\"top\"><table>");
			out.println("<tr><td valign=\"top\"><b>Song: </b></td>");
			out.println("<td><input type=\"text\" size=\"" + size + "\" name=\"" + ptTrack.TITLE + "\" value=\"" + escapeHtml(title) + "\"></td></tr>");
	 		out.println("<tr><td valign=\"top\">Album: </td>");
			out.println("<td><input type=\"text\" size=\"" + size + "\" name=\"" + ptTrack.ALBUM + "\" value=\"" + escapeHtml(album) + "\"></td></tr>");
	 		out.println("<tr><td valign=\"top\">Artist: </td>");
			out.println("<td><input type=\"text\" size=\"" + size + "\" name=\"" + ptTrack.ARTIST + "\" value=\"" + escapeHtml(artist) + "\"></td></tr>");
			out.println("</table>");
			out.println("<tr><td><img src=\"spacer.gif\" width=1 height=5></td></tr>");
			
			if (playlistIndex != null) {			
				out.println("<input type=hidden name=\"" + ptTrack.LIST_INDEX + "\" value=\"" + escapeHtml(playlistIndex) + "\">");
			}
			if (playlistName != null) {
				out.println("<input type=hidden name=\"" + ptTrack.LIST_NAME + "\" value=\"" + escapeHtml(playlistName) + "\">");
			}

			out.println("<input type=hidden name=\"" + TRACK + "\" value=\"" + escapeHtml(track) + "\">");
        	out.println("<input type=hidden name=\"" + TRACK_MODE + "\" value=\"rart\">");
			
			out.print("<tr><td align=\"center\"><input type=\"Submit\" value=\"Cancel\" onClick=\"javascript:document.forms.main.action='pt';\">&nbsp;" +
							"<input type=\"Submit\"  value=\"Find\"></td></tr>");
		}
		else if (iTrackMode == 2) {
 			out.println("<tr><td valign=\"top\"><table>");
			out.println("<tr><td valign=\"top\"><b>Song: </b></td><td><b>" + escapeHtml(title) + "</b></td></tr>");
	 		out.println("<tr><td valign=\"top\" width=\"20\">Album: </td><td>" + escapeHtml(album) + "</td></tr>");
	 		out.println("<tr><td valign=\"top\">Artist: </td><td>" + escapeHtml(artist) + "</td></tr>");

			out.println("<tr><td colspan=\"2\"><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\"" + getBoxWidth() + "\" height=\"1\"></td></tr>");
			
			out.println("</table>");
			out.println("<tr><td><img src=\"spacer.gif\" width=1 height=5></td></tr>");
			
			// pass track id
         	out.println("<input type=hidden name=\"" + TRACK + "\" value=\"" + escapeHtml(track) + "\">");
				
			Track arttrack = null;
			String error = null;
			
			String artistName = request.getParameter(ptTrack.ARTIST);
			String albumName = request.getParameter(ptTrack.ALBUM);
			
			try {
				ArrayList artfiles = AmazonSearch.searchForAlbumArtwork(PatioTunesServer.getAmazonHost(), artistName, albumName);
				if (artfiles == null) {
					error = "Unable to find any artwork that matches. Modifying the album and artist or removing the artist may help.";
				}
				else {
					// these list names are useful to identify the track when the artwork is saved
					if (playlistIndex != null) {
						out.println("<input type=hidden name=\"list\" value=\"" + escapeHtml(playlistIndex) + "\">");
					}
					if (playlistName != null) {
						out.println("<input type=hidden name=\"listname\" value=\"" + escapeHtml(playlistName) + "\">");
					}

					// add action and hidden form value
      	            out.println("<input type=hidden name=\"" + TRACK_MODE + "\" value=\"" + ACTION_SAVE_ARTWORK + "\">");
   	                out.println("<input type=hidden name=\"" + ACTION + "\" value=\"" + ACTION_SAVE_ARTWORK + "\">");

					out.print("<tr><td align=\"center\">");
					out.print("Artwork has been found.");
					out.print("<br>&nbsp;</td></tr>");
					
					int width = cc.getWidth() - 64;
					out.println("<tr><td align=\"center\" ><img src=\"spacer.gif\" width=1 height=3></td></tr>");
					int imgWidth = (width/2) - 30;
					// two artwork choices per row
					for (int a = 0; a < artfiles.size(); a++) {
						out.println("<tr><td align=\"center\" >");
						out.println("<input type=\"radio\" name=\"artfile\" value=\"" + escapeHtml((String)artfiles.get(a)) + "\""); 
						if (a == 0) {
							out.println("checked");
						}
						out.println(">");

						out.println("<img src=\"" + escapeHtml((String)artfiles.get(a)) + "\" width=" + imgWidth + ">&nbsp;");
						
						a++;
						if (a < artfiles.size()) {
							out.println("<input type=\"radio\" name=\"artfile\" value=\"" + escapeHtml((String)artfiles.get(a)) + "\">"); 
							out.println("<img src=\"" + escapeHtml((String)artfiles.get(a)) + "\" width=" + imgWidth + ">");
						}
						out.println("<br></td></tr>");
					}
					out.println("<tr><td align=\"center\">&nbsp;</td></tr>");
					// save for the entire album or just the track
					out.println("<tr><td align=\"center\">");
					out.println("<input type=\"radio\" name=\"savet\" value=\"a\" checked>Entire Album");
					out.println("&nbsp;");
					out.println("<input type=\"radio\" name=\"savet\" value=\"t\">Track Only");
					out.println("&nbsp;</td></tr>");
					
					out.print("<tr><td align=\"center\">");

					out.print("<input type=\"Submit\" value=\"Cancel\" onClick=\"javascript:document.forms.main.action='pt';\">&nbsp;" +
									"<input type=\"Submit\" value=\"Save\" ></tr>");
				}
			}
			catch (Exception e) {
				error = "An error occurred while attempting to find the artwork. Details: " + escapeHtml(e.getMessage());
			}

			if (error != null) {
				out.println("<input type=hidden name=\"" + ptTrack.TRACK_MODE + "\" value=\"" + ptTrack.ACTION_FIND_ARTWORK + "\">");
				out.print("<tr><td align=\"center\">");
				out.print(error);
				// return to artwork modification page on back
				out.print("<br>&nbsp;</td></tr>");
				out.print("<tr><td align=\"center\"><input type=\"Submit\" value=\"Back\" onClick=\"javascript:document.forms.main.action='ptTrack'\"></td></tr>");
			}
		}
		out.print("</table>");

		out.println("<input type=hidden name=\"mode\" value=\"" + escapeHtml(mode) + "\">");

		out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");
		out.println("<tr>");
		out.println("<td><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\"100%\" height=\"1\"></td></tr>");
		out.println("<tr valign=\"middle\">");
		// link to PatioTunes site, from logo_stamp only
		out.println("<td align=\"right\"><a href=\"http://www.vendor.example/patiotunes\" target=\"new\"><img src=\"logo_stamp.gif\" width=45 height=14 border=\"0\"></td>");
		out.println("</tr></table>");
		out.println("</td><td align=\"right\"><img src=\"pixel_ltb.gif\" height=\"100%\" width=\"1\"></td>");
		out.println("</tr>");

		out.println("<tr valign=\"bottom\"><td width=\"5\"><img src=\"corner_ll.gif\" width=5 height=5></td>" + 
			"<td><img src=\"pixel_ltb.gif\" width=\"" + getBoxWidth() + "\" height=\"1\"></td><td width=\"5\"><img src=\"corner_lr.gif\" width=5 height=5></td></tr>");
		out.println("</table>");

		out.println("</td></tr></table></center>");

		out.println("</form>");
		out.println("</body></html>");
	}	

	/**
	  * escapes text for output in HTML content and attribute values; null stays null
	  */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private int outerBoxWidth = 300;
	private int outerBoxPadding = 8;
	private int innerBoxWidth = -1;
	private int boxWidth = -1;

	private void setWidth(int w) {
		outerBoxWidth = w;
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

	private int getModeTabWidth() {
		return 32;
	}
	
	private String getTargetServlet() {
		return targetServlet;
	}
	
	private void setTargetServlet(String value) {
		targetServlet = value;
	}

	public void destroy() {}	
	public String getServletInfo() {return(null);}
	public ServletConfig getServletConfig() {return(null);}

	private String targetServlet = "ptcTrack";
}
