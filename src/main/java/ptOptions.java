/*
 * Renders a settings form sized to the requesting client. Each request looks up a
 * ClientConfiguration from the User-Agent request parameter and derives the layout widths from its
 * width. The selects are filled from values already set: screen size and font size come from that
 * configuration, and default mode, refresh, grouping, album expansion, track counts and artwork
 * sizes come from static getters on PatioTunesServer. setWidth must run before any layout getter,
 * since innerBoxWidth and boxWidth hold -1 until it derives them. Cancel and Save submit every
 * select plus the escaped incoming mode to the servlet named by targetServlet.
 */
import com.obvelor.patiotunes.ClientConfiguration;
import com.obvelor.patiotunes.PatioTunesServer;
import com.obvelor.patiotunes.util.Build;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ptOptions implements Servlet {
    /**
     * Relative form action; with no method attribute the form is submitted with GET.
     */
    private String targetServlet = "ptcOptions";
    public void init(ServletConfig config) throws ServletException {

    }


    /**
     * Only an exact match is marked: current 12 with target 12 gives "<OPTION
     * SELECTED>12</OPTION>", and target 14 gives "<OPTION>14</OPTION>". No value attribute is
     * written, so a submitted choice sends its displayed number as text.
     */
    private String getNumericOption(int current, int target) {
        if (current == target) {
            return "<OPTION SELECTED>" + target + "</OPTION>";
        } else {
            return "<OPTION>" + target + "</OPTION>";
        }
    }
    
    public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        String userAgent = request.getParameter("User-Agent");
        ClientConfiguration cc = PatioTunesServer.getClientConfiguration(userAgent);
        // Must come before any output that calls the width getters, because it overwrites the
        // instance layout fields with this client's width.
        setWidth(cc.getWidth());
        PrintWriter out = response.getWriter();
        String mode = request.getParameter("mode");

        // Header lines are printed into the response body writer; the blank println ends them
        // before the markup starts.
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
        out.println("<style type=\"text/css\"><!-- td { font-family:" + cc.getFontFace() + "; font-size:" + cc.getFontSize() + ";} select { font-family:" + cc.getFontFace() + "; font-size:" + cc.getFontSize() + "; }--></style>");
        out.println("<title>PatioTunes Options</title>");
        out.println("</head>");
        out.println("<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" bgcolor=\"CCCCFF\" alink=\"0000FF\" vlink=\"0000FF\" link=\"0000FF\">");
        out.println("<form action=\"" + getTargetServlet() + "\">");
        // Outer table is the client's full width with 8 pixels of padding on every side, which
        // setWidth subtracts twice to get the inner box.
        out.println("<center><table cellpadding=\"" + getOuterBoxPadding() + "\" cellspacing=\"0\" border=\"0\" width=\"" + getOuterBoxWidth() + "\">");

        // spacer for "border"
        out.println("<tr valign=\"top\">");
        out.println("<td align=\"left\">");

        // begin box
        out.println("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" bgcolor=\"FFFFFF\" width=\"" + getInnerBoxWidth() + "\">");

        // mode tab
        out.println("<tr><td colspan=\"3\" valign=\"bottom\" align=\"left\" bgcolor=\"ccccff\"><img src=\"spacer.gif\" width=" + (getModeTabWidth() - 12) + " height=27><img src=\"cropped_top_icon.gif\" width=48 height=27></td></tr>");

        // Top border: two 5-pixel corner images around a 1-pixel rule boxWidth wide, so the row
        // totals innerBoxWidth, e.g. 5 + 274 + 5 = 284 for a 300-pixel client.
        out.println("<tr valign=\"top\"><td width=\"5\"><img src=\"corner_ul.gif\" width=5 height=5></td><td><img src=\"pixel_ltb.gif\" width=\"" + getBoxWidth() + "\" height=\"1\"></td><td width=\"5\"><img src=\"corner_ur.gif\" width=5 height=5></td></tr>");
        // One-pixel left edge stretched to the row height; the matching right edge is written
        // after the content cell closes.
        out.println("<tr><td align=\"left\"><img src=\"pixel_ltb.gif\" height=\"100%\" width=\"1\"></td>");

        // inner box
        out.println("<td bgcolor=\"FFFFFF\" width=\"" + getBoxWidth() + "\">");


        out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");


        out.print("<tr valign=top>");
        out.print("\t<td><b>PatioTunes Options</b></td>");
        out.print("</tr>");

        out.print("<tr><td><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\"" + getBoxWidth() + "\" height=\"1\"></td></tr>");

        out.print("<tr><td align=center><table>");

        out.print("<tr><td align=\"right\">Default Mode:</font></td>");

        // Any value other than 0, 1 or 2 leaves all three strings empty, so no option carries
        // SELECTED and a browser opens the list on its first entry, Playlist.
        int defaultMode = PatioTunesServer.getDefaultMode();

        String playlistSelect = "";
        String artistSelect = "";
        String searchSelect = "";

        // 0 = playlist, 1 = artist, 2 = search
        if (defaultMode == 0)
            playlistSelect = "SELECTED";
        else if (defaultMode == 1)
            artistSelect = "SELECTED";
        else if (defaultMode == 2)
            searchSelect = "SELECTED";


        // SELECTED is appended as a bare attribute after the value, and these options submit 0, 1
        // or 2 under the name defaultMode.
        String defaultModeOptions = "<td><SELECT name=\"defaultMode\">" +
                                    "<option value=\"0\" " + playlistSelect + ">Playlist</option>" +
                                    "<option value=\"" + 1 + "\" " + artistSelect + ">Artist</option>" +
                                    "<option value=\"" + 2 + "\" " + searchSelect + ">Search</option>" +
                                    "</SELECT></td></tr>";

        out.print(defaultModeOptions);


        out.print("<tr><td align=\"right\">Screen Size:</td>");
        // Width comes from the client configuration rather than PatioTunesServer; a width outside
        // the nine listed values marks nothing, so the list opens on 200.
        int w = cc.getWidth();
        String widthOptions = "<td><SELECT name=\"width\">" +
                              getNumericOption(w, 200) +
                              getNumericOption(w, 250) +
                              getNumericOption(w, 300) +
                              getNumericOption(w, 350) +
                              getNumericOption(w, 400) +
                              getNumericOption(w, 500) +
                              getNumericOption(w, 600) +
                              getNumericOption(w, 700) +
                              getNumericOption(w, 800) +
                              "</SELECT></td></tr>";
        out.print(widthOptions);


        out.print("<tr><td align=\"right\">Font Size:</font></td>");
        // Font size also comes from the client configuration; the choices are 10 through 14 and
        // 16, with 15 absent.
        int fs = cc.getFontSize();
        String fontOptions = "<td><SELECT name=\"fontSize\">" +
                             getNumericOption(fs, 10) +
                             getNumericOption(fs, 11) +
                             getNumericOption(fs, 12) +
                             getNumericOption(fs, 13) +
                             getNumericOption(fs, 14) +
                             getNumericOption(fs, 16) +
                             "</SELECT></td></tr>";
        out.print(fontOptions);

        out.print("<tr><td align=\"right\">Automatic Refresh Seconds:</font></td>");
        boolean refresh = PatioTunesServer.isAutoRefreshBrowserEnabled();
        // Stays 0 while refresh is disabled, so none of 30, 60, 90 or 120 matches and the unmarked
        // first entry, Off, is shown; with refresh on at 60 the 60 option is marked instead.
        int rate = 0;
        if (refresh)
            rate = PatioTunesServer.getAutoRefreshBrowserRateSeconds();
        // Off carries value 0 explicitly, while the numeric options send their displayed text.
        String refreshOptions = "<td><SELECT name=\"autoRefresh\">" +
                                "<option value=\"0\">Off</option>" +
                                getNumericOption(rate, 30) +
                                getNumericOption(rate, 60) +
                                getNumericOption(rate, 90) +
                                getNumericOption(rate, 120) +
                                "</SELECT></td></tr>";
        out.print(refreshOptions);


        out.print("<tr><td align=\"right\">Artist List Grouping:</font></td>");
        // A boolean, so exactly one of the two grouping options is marked.
        boolean group = PatioTunesServer.getGroupArtists();
        String yesGroup;
        String noGroup;
        if (group) {
            yesGroup = "SELECTED";
            noGroup = "";
        } else {
            yesGroup = "";
            noGroup = "SELECTED";
        }

        String groupingOptions = "<td><SELECT name=\"groupArtists\">" +
                                 "<option value=\"Yes\" " + yesGroup + ">Alphabetical</option>" +
                                 "<option value=\"No\" " + noGroup + ">No Grouping</option>" +
                                 "</SELECT></td></tr>";
        out.print(groupingOptions);

        out.print("<tr><td align=\"right\">With Artist Selections Show:</font></td>");
        // Same one-of-two pattern as grouping; the options submit Yes or No under
        // autoExpandAlbums.
        boolean expand = PatioTunesServer.getAutoExpandAlbums();
        String yesSelect;
        String noSelect;
        if (expand) {
            yesSelect = "SELECTED";
            noSelect = "";
        } else {
            yesSelect = "";
            noSelect = "SELECTED";
        }

        String albumOptions = "<td><SELECT name=\"autoExpandAlbums\">" +
                              "<option value=\"Yes\" " + yesSelect + ">Albums & Tracks</option>" +
                              "<option value=\"No\" " + noSelect + ">Albums</option>" +
                              "</SELECT></td></tr>";
        out.print(albumOptions);


        out.print("<tr><td align=\"right\">With Playlists show:</font></td>");
        int max = PatioTunesServer.getMaxVisiblePlayListTracks();
        String zeroSelect = "";
        String fiveSelect = "";
        String tenSelect = "";
        String twentySelect = "";
        String fiftySelect = "";
        String hundredSelect = "";


        // Tests use exact equality, so their order does not matter; a count other than 0, 5, 10,
        // 20, 50 or 100 leaves every option unmarked and the list opens on No Tracks.
        if (max == 0)
            zeroSelect = "SELECTED";
        else if (max == 10)
            tenSelect = "SELECTED";
        else if (max == 5)
            fiveSelect = "SELECTED";
        else if (max == 20)
            twentySelect = "SELECTED";
        else if (max == 50)
            fiftySelect = "SELECTED";
        else if (max == 100)
            hundredSelect = "SELECTED";

        String visibleTrackCountOptions = "<td><SELECT name=\"maxVisiblePlayListTracks\">" +
                                          "<option value=\"0\" " + zeroSelect + ">No Tracks</option>" +
                                          "<option value=\"5\" " + fiveSelect + ">5 Tracks</option>" +
                                          "<option value=\"10\" " + tenSelect + ">10 Tracks</option>" +
                                          "<option value=\"20\" " + twentySelect + ">20 Tracks</option>" +
                                          "<option value=\"50\" " + fiftySelect + ">50 Tracks</option>" +
                                          "<option value=\"100\" " + hundredSelect + ">100 Tracks</option>" +
                                          "</SELECT></td></tr>";
        out.print(visibleTrackCountOptions);


        out.print("<tr><td align=\"right\">Maximum Search Results:</font></td>");
        // Reuses max and the marker strings, so each marker is reset first; otherwise a mark from
        // the playlist row, e.g. 20, would also select 20 here. zeroSelect is not reset because
        // this list has no 0 entry.
        max = PatioTunesServer.getMaxSearchTracks();
        fiveSelect = "";
        tenSelect = "";
        twentySelect = "";
        fiftySelect = "";
        hundredSelect = "";


        // With no zero option, a search maximum of 0 or any unlisted value marks nothing and the
        // list opens on 5 Tracks.
        if (max == 10)
            tenSelect = "SELECTED";
        else if (max == 5)
            fiveSelect = "SELECTED";
        else if (max == 20)
            twentySelect = "SELECTED";
        else if (max == 50)
            fiftySelect = "SELECTED";
        else if (max == 100)
            hundredSelect = "SELECTED";

        // Same variable as the playlist row, but the select is named maxSearchTracks so the
        // submitted field differs.
        visibleTrackCountOptions = "<td><SELECT name=\"maxSearchTracks\">" +
                                   "<option value=\"5\" " + fiveSelect + ">5 Tracks</option>" +
                                   "<option value=\"10\" " + tenSelect + ">10 Tracks</option>" +
                                   "<option value=\"20\" " + twentySelect + ">20 Tracks</option>" +
                                   "<option value=\"50\" " + fiftySelect + ">50 Tracks</option>" +
                                   "<option value=\"100\" " + hundredSelect + ">100 Tracks</option>" +
                                   "</SELECT></td></tr>";
        out.print(visibleTrackCountOptions);


		// These three markers are shared by both artwork rows below.
		String showArtworkNoneSelect = "";
		String showArtworkSmallSelect = "";
		String showArtworkLargeSelect = "";
		
		out.print("<tr><td align=\"right\">Show Current Track Artwork:</td>");
		// Uses the same 0, 1, 2 scheme as the album artwork row; an unlisted value marks nothing
		// and None is shown.
		int showCurrentArtwork = PatioTunesServer.getShowCurrentTrackArtwork();
		
		if (showCurrentArtwork == 0)
			showArtworkNoneSelect = "SELECTED";
		else if (showCurrentArtwork == 1)
			showArtworkSmallSelect = "SELECTED";
		else if (showCurrentArtwork == 2)
			showArtworkLargeSelect = "SELECTED";
		
		String showArtworkOptions = "<td><SELECT name=\"showCurrentTrackArtwork\">" +
						"<option value=\"0\" " + showArtworkNoneSelect + ">None</option>" +
						"<option value=\"" + 1 + "\" " + showArtworkSmallSelect + ">Small Image</option>" +
						"<option value=\"" + 2 + "\" " + showArtworkLargeSelect + ">Large Image</option>" +
						"</SELECT></td></tr>";
		out.print(showArtworkOptions);				

		// Reset before the album row so the current-track choice does not also select the same
		// size for album artwork.
		showArtworkNoneSelect = "";
		showArtworkSmallSelect = "";
		showArtworkLargeSelect = "";

		out.print("<tr><td align=\"right\">Show Album Artwork:</td>");
		int showAlbumArtwork = PatioTunesServer.getShowAlbumArtwork();
		
		if (showAlbumArtwork == 0)
			showArtworkNoneSelect = "SELECTED";
		else if (showAlbumArtwork == 1)
			showArtworkSmallSelect = "SELECTED";
		else if (showAlbumArtwork == 2)
			showArtworkLargeSelect = "SELECTED";
		
		showArtworkOptions = "<td><SELECT name=\"showAlbumArtwork\">" +
						"<option value=\"0\" " + showArtworkNoneSelect + ">None</option>" +
						"<option value=\"" + 1 + "\" " + showArtworkSmallSelect + ">Small Image</option>" +
						"<option value=\"" + 2 + "\" " + showArtworkLargeSelect + ">Large Image</option>" +
						"</SELECT></td></tr>";
		out.print(showArtworkOptions);				
		
        // Closes the options table together with the row and cell that centre it.
        out.print("</table><br>&nbsp;</td></tr>");


        // end form table
        out.print("</table>");


        // Only the clicked submit button's name and value are sent with the form, which lets the
        // target tell Cancel from Save.
        out.print("<center><input type=\"Submit\" name=\"Cancel\" value=\"Cancel\" > <input type=\"Submit\" name=\"Save\" value=\"Save\" ><br>&nbsp;</center>");
        // Echoed back escaped so a quote in mode cannot end the attribute; a request without mode
        // sends "null".
        out.println("<input type=hidden name=\"mode\" value=\"" + escapeHtml(mode) + "\">");


        // logo link
        out.println("<table cellpadding=0 cellspacing=0 width=\"" + getBoxWidth() + "\">");
        out.println("<tr>");
        out.println("<td><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\"100%\" height=\"1\"></td></tr>");
        out.println("<tr valign=\"middle\">");
        // Logo image links out and opens in a window named "new".
        out.println("<td align=\"right\"><a href=\"http://www.vendor.example/player\" target=\"new\"><img src=\"logo_stamp.gif\" width=45 height=14 border=\"0\"></td>");

        out.println("</tr></table>");


        // Closes the content cell and adds the 1-pixel right edge matching the left one.
        out.println("</td><td align=\"right\"><img src=\"pixel_ltb.gif\" height=\"100%\" width=\"1\"></td>");
        out.println("</tr>");
        // Bottom border mirrors the top: corner images around a boxWidth rule.
        out.println("<tr valign=\"bottom\"><td width=\"5\"><img src=\"corner_ll.gif\" width=5 height=5></td><td><img src=\"pixel_ltb.gif\" width=\"" + getBoxWidth() + "\" height=\"1\"></td><td width=\"5\"><img src=\"corner_lr.gif\" width=5 height=5></td></tr>");
        out.println("</table>");


        out.println("</td></tr></table></center>");
        out.println("</form>");

        out.println("</body></html>");
    }

    // escapes text for use inside an HTML attribute value; null becomes "null"
    private static String escapeHtml(String value) {
        String text = String.valueOf(value);
        StringBuffer sb = new StringBuffer();
        // Same character mapping as the help page's escaper, e.g. O'Brien becomes O&#39;Brien.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '"') sb.append("&quot;");
            else if (c == '\'') sb.append("&#39;");
            else sb.append(c);
        }
        return sb.toString();
    }


    /**
     * 300 until setWidth replaces it with the client width.
     */
    private int outerBoxWidth = 300;
    /**
     * Used both as the outer table's cellpadding and, doubled, in the inner width calculation.
     */
    private int outerBoxPadding = 8;
    /**
     * -1 until setWidth derives it; boxWidth below follows the same rule.
     */
    private int innerBoxWidth = -1;
    private int boxWidth = -1;

    /**
     * Worked example: w = 300 gives innerBoxWidth 300 - 16 = 284 and boxWidth 284 - 10 = 274, the
     * 10 leaving room for the two 5-pixel border columns.
     */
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

    /**
     * The tab row's spacer is this minus 12, so 20 pixels sit before the 48-pixel tab icon.
     */
    private int getModeTabWidth() {
        return 32;
    }

    private String getTargetServlet() {
        return targetServlet;
    }

    private void setTargetServlet(String value) {
        this.targetServlet = value;
    }

    public void destroy() {
    }

    public String getServletInfo() {
        // No description is offered; callers get null.
        return null;
    }

    public ServletConfig getServletConfig() {
        // Returns null because init keeps no config.
        return null;
    }
}
