/*
 * Renders one HTML page about a single track, chosen by request parameters: its lyrics, a form for
 * editing the album, artist and title used in an artwork search, or the search results as radio
 * choices. service maps the "tm" parameter to one of three modes and a form action, sets the box
 * widths from the client configuration, looks up the track through iTunesController and then
 * writes the markup. The width fields and targetServlet are instance state that service writes on
 * each request before the layout code reads them. The pages chain together: the find form posts
 * back here with a display value in tm, and the results form posts tm and a set to "sart" with the
 * chosen image URL.
 */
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


   /**
    * Default outer width, replaced on every request by setWidth with the client's configured
    * width.
    */
   private int outerBoxWidth = 300;
   private int outerBoxPadding = 8;
   /**
    * Both derived widths stay -1 until setWidth runs, so layout output is only meaningful after
    * that call.
    */
   private int innerBoxWidth = -1;
   private int boxWidth = -1;

   /**
    * Derives the nested widths from the outer one, taking padding off both sides and 10 more for
    * the border cells; for example w=320 gives inner 320-16=304 and box 294.
    */
   private void setWidth(int w) {
       outerBoxWidth = w;
       innerBoxWidth = outerBoxWidth - (outerBoxPadding*2);
       boxWidth = innerBoxWidth-10;
   }

    private int getOuterBoxWidth () {return outerBoxWidth;}
    private int getOuterBoxPadding () {return outerBoxPadding;}
    private int getInnerBoxWidth () {return innerBoxWidth;}
    private int getBoxWidth () {return boxWidth;}
    /**
     * Fixed value that does not depend on the client configuration.
     */
    private int getModeTabWidth () {return 32;}

    /**
     * Returns the form action chosen by service, or the initial "ptcTrack" if no request has set
     * it yet.
     */
    private String getTargetServlet() {return this.targetServlet;}

    private void setTargetServlet(String value) {this.targetServlet = value;}

    // Escapes text for safe output in HTML content and attribute values; null passes through.
    private static String escapeHtml(String s) {
      if (s == null) {
        return null;
      }
      // Each character is replaced on its own, so existing entities are escaped again; for example
      // "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c == '&') {
          sb.append("&amp;");
        } else if (c == '<') {
          sb.append("&lt;");
        } else if (c == '>') {
          sb.append("&gt;");
        } else if (c == '"') {
          sb.append("&quot;");
        } else if (c == '\'') {
          sb.append("&#39;");
        } else {
          sb.append(c);
        }
      }
      return sb.toString();
    }


      /**
       * Values of the tm parameter: each "find" value leads to a form whose hidden tm carries the
       * matching "display" value, and the album-only variants hide the song title.
       */
      public static final String ACTION_FIND_ARTWORK                   =  "art";

      public static final String ACTION_FIND_ARTWORK_FOR_ALBUM_ONLY   =  "art_album_only";

      public static final String ACTION_DISP_ARTWORK                   =  "dart";

      public static final String ACTION_DISP_ARTWORK_FOR_ALBUM_ONLY   =  "dart_album_only";

      /**
       * On the results form, this value is written both as tm and as the action parameter "a".
       */
      public static final String ACTION_SAVE_ARTWORK                   =  "sart";

      public static final String TRACK_MODE                            ="tm";

      /**
       * Request parameter names shared by the forms this page writes and the lookups it performs
       * on the next request.
       */
      public static final String ACTION                                ="a";
      public static final String TRACK                                 ="track";
      public static final String TITLE                                 ="title";
      public static final String ALBUM                                 ="album";
      public static final String ARTIST                                ="artist";
      /**
       * Numeric playlist index; when present, the lookup uses it in preference to LIST_NAME.
       */
      public static final String LIST_INDEX                            ="list";
      public static final String LIST_NAME                             ="listname";
      public static final String FILE_NAME                             ="filename";



  /**
   * Nothing is kept from the config; all per-request state is set in service.
   */
  public void init(ServletConfig config) throws ServletException {

  }

  public void service(ServletRequest request, ServletResponse response)
                      throws ServletException,
                             IOException {

      // The client is identified by a request parameter rather than a header; its
      // ClientConfiguration supplies the width and font settings used below.
      String userAgent = request.getParameter("User-Agent");

      ClientConfiguration cc = PatioTunesServer.getClientConfiguration(userAgent);

      // Must run before any width getter is used in the markup, otherwise those widths are -1.
      setWidth(cc.getWidth());

      PrintWriter out = response.getWriter();

      String mode = request.getParameter("mode");
      String trackMode = request.getParameter(TRACK_MODE);
      // Mode 0 shows lyrics, 1 is the editable find form and 2 is the results page; a missing or
      // unrecognised tm stays in mode 0 and leaves the form action as it was.
      int iTrackMode = 0;
      boolean isAlbumOnly = false;

      if (trackMode != null) {
        if (trackMode.equals("lyrics")) {
          iTrackMode = 0;
          // The lyrics page's Back button submits to "pt".
          this.setTargetServlet("pt");
        } else if (trackMode.equals(ACTION_FIND_ARTWORK)) {
          iTrackMode = 1;
          // The find form submits back to this servlet, which then receives a display value in tm.
          this.setTargetServlet("ptTrack");
        } else if (trackMode.equals(ACTION_FIND_ARTWORK_FOR_ALBUM_ONLY)) {
          isAlbumOnly = true;
          iTrackMode = 1;
          this.setTargetServlet("ptTrack");
        } else if (trackMode.equals(ACTION_DISP_ARTWORK)) {
          iTrackMode = 2;
          // The display values need the mode parameter, which is dereferenced here; a mode other
          // than these three leaves the previous form action in place.
          if (mode.equals("artist")) {
            this.setTargetServlet("ptcArtist");
          } else if (mode.equals("search")) {
            this.setTargetServlet("ptcSearch");
          } else if (mode.equals("playlist")) {
            this.setTargetServlet("ptc");
          }
        } else if (trackMode.equals(ACTION_DISP_ARTWORK_FOR_ALBUM_ONLY)) {
          isAlbumOnly = true;
          iTrackMode = 2;
          if (mode.equals("artist")) {
            this.setTargetServlet("ptcArtist");
          } else if (mode.equals("search")) {
            this.setTargetServlet("ptcSearch");
          } else if (mode.equals("playlist")) {
            this.setTargetServlet("ptc");
          }
        }
      }


      // The status line and headers are written as text through the same writer, ahead of the
      // HTML.
      out.println("HTTP/1.0 200 OK");
      out.println("Server: PatioTunes");
      out.println("Date: "+(new Date()));
      out.println("Connection: close");
      out.println("Content-Type: text/html");
      out.println("");
      out.println("<html><head>");
      // The build version is embedded inside an HTML comment.
      out.println("<!-- version: " + Build.getCompleteVersionString()+"-->");
      out.println("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
      out.println("<META name=\"HandheldFriendly\" content=\"True\">");
      // Font face and size from the client configuration go into inline CSS for table cells and
      // selects.
      out.println("<style type=\"text/css\"><!-- td { font-family:"+cc.getFontFace()+"; font-size:"+cc.getFontSize()+";} select { font-family:"+cc.getFontFace()+"; font-size:"+cc.getFontSize()+"; }--></style>");
      out.println("<title>PatioTunes Track</title>");

      out.println("</head>");

      out.println("<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" bgcolor=\"CCCCFF\" alink=\"0000FF\" vlink=\"0000FF\" link=\"0000FF\">");
      // The action is the target servlet chosen above for this mode.
      out.println("<form  name=\"main\" action='" + this.getTargetServlet() + "'>");
      // The outer table uses the padding and outer width, the inner white table uses
      // innerBoxWidth, and the corner images frame a content cell of boxWidth.
      out.println("<center><table cellpadding=\""+getOuterBoxPadding()+"\" cellspacing=\"0\" border=\"0\" width=\""+getOuterBoxWidth()+"\">");

      out.println("<tr valign=\"top\">");
      out.println("<td align=\"left\">");
      out.println("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" bgcolor=\"FFFFFF\" width=\""+getInnerBoxWidth()+"\">");
      out.println("<tr><td colspan=\"3\" valign=\"bottom\" align=\"left\" bgcolor=\"ccccff\"><img src=\"spacer.gif\" width=20 height=27><img src=\"cropped_top_icon.gif\" width=48 height=27></td></tr>");
      out.println("<tr valign=\"top\"><td width=\"5\"><img src=\"corner_ul.gif\" width=5 height=5></td><td><img src=\"pixel_ltb.gif\" width=\""+getBoxWidth()+"\" height=\"1\"></td><td width=\"5\"><img src=\"corner_ur.gif\" width=5 height=5></td></tr>");

      out.println("<tr><td align=\"left\"><img src=\"pixel_ltb.gif\" height=\"100%\" width=\"1\"></td>");
      out.println("<td bgcolor=\"FFFFFF\" width=\""+getBoxWidth()+"\">");



      // The track parameter is required: Integer.valueOf throws NumberFormatException if it is
      // missing or not numeric.
      String playlistIndex = request.getParameter(LIST_INDEX);
      String playlistName = request.getParameter(LIST_NAME);
      String track = request.getParameter(TRACK);

      Track theTrack = null;


      // Lookup order is playlist index, then playlist name, then playlist 1 by default.
      if (playlistIndex != null) {
        theTrack = iTunesController.instance().getTrack(Integer.valueOf(playlistIndex).intValue(), Integer.valueOf(track).intValue());
      } else if (playlistName != null) {
        theTrack = iTunesController.instance().getTrack(playlistName, Integer.valueOf(track).intValue());
      } else {
        theTrack = iTunesController.instance().getTrack(1, Integer.valueOf(track).intValue());
      }

      out.println("<table cellpadding=0 cellspacing=0 width=\""+getBoxWidth()+"\">");
      out.print("<tr valign=top>");
      String title = null;
      String artist = null;
      String album = null;
      String lyrics = "";
      String artwork = null;

      // A null track leaves title, artist and album null and lyrics empty, so mode 0 prints "null"
      // in those cells.
      if (theTrack != null) {
         // Only the name is trimmed; the other fields are used exactly as returned.
         title = theTrack.getName().trim();
         artist = theTrack.getArtist();
         album = theTrack.getAlbum();
         lyrics = theTrack.getLyrics();
         artwork = theTrack.getArtwork();
      }

      out.println("<td><b>");

      if (iTrackMode == 0) {
        out.print("Lyrics");
      } else if (iTrackMode == 1) {
        out.print("Find Artwork");
      } else if (iTrackMode == 2) {
        // Results mode shows the values submitted from the find form, which may have been edited,
        // instead of the track's own values.
        album = request.getParameter(ALBUM);
        artist = request.getParameter(ARTIST);
        title = request.getParameter(TITLE);
        out.print("Find Artwork Results");
      }

      out.print("</b></td>");
      out.print("</tr>");
      out.print("<tr><td><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\""+getBoxWidth()+"\" height=\"1\"></td></tr>");

      // The input box size steps with client width; for example a width of 320 gives 20, 260 gives
      // 15 and anything below 250 keeps 10.
      int size = 10;
      if (cc.getWidth() >= 500) {
        size = 40;
      }  else if (cc.getWidth() >= 400) {
        size = 30;
      } else if (cc.getWidth() >= 300) {
        size = 20;
      } else if (cc.getWidth() >= 250) {
        size = 15;
      }

      if (iTrackMode == 0) {

        out.println("<tr><td valign=\"top\"><table>");
        out.println("<tr><td valign=\"top\"  align=\"right\"><b>Song: </b></td><td><b>" + title + "</b></td></tr>");
        out.println("<tr><td valign=\"top\" width=\"20\"  align=\"right\">Album: </td><td>" + album + "</td></tr>");
        out.println("<tr><td valign=\"top\"  align=\"right\">Artist: </td><td>" + artist + "</td></tr>");
        out.println("</table></td></tr>");
        out.println("<tr><td><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\""+getBoxWidth()+"\" height=\"1\"></td></tr>");
        out.println("<tr><td><img src=\"spacer.gif\" width=1 height=5></td></tr>");

        out.print("<tr><td align=\"left\">");
        if (lyrics != null) {
          // StringTokenizer returns no empty tokens, so blank lines disappear; "a\n\nb" prints as
          // "a<br>b<br>".
          StringTokenizer token = new StringTokenizer(lyrics, "\n");
          while (token.hasMoreTokens()) {
            out.print(token.nextToken() + "<br>");
          }
        }
        out.print("<br>&nbsp;</td></tr>");
        out.print("<tr><td align=\"center\"><input type=\"Submit\"  value=\"Back\"></td></tr>");


      } else if (iTrackMode == 1) {

         out.println("<tr><td valign=\"top\"><table>");

         // Album-only searches leave out the song field, so no title is submitted.
         if (!isAlbumOnly) {
           out.println("<tr><td align=\"right\"><b>Song: </b></td>");
           out.println("<td><input type=\"text\" size=\""+size+"\" name=\"" + TITLE + "\" value=\"" + escapeHtml(title) + "\"></td></tr>");
         }
         out.println("<tr><td align=\"right\">Album: </td>");
         out.println("<td><input type=\"text\" size=\""+size+"\" name=\"" + ALBUM + "\" value=\"" + escapeHtml(album) + "\"></td></tr>");
         out.println("<tr><td align=\"right\">Artist: </td>");
         out.println("<td><input type=\"text\" size=\""+size+"\" name=\"" + ARTIST + "\" value=\"" + escapeHtml(artist) + "\"></td></tr>");
         out.println("</table>");
         out.println("<tr><td><img src=\"spacer.gif\" width=1 height=5></td></tr>");

        // The playlist and track identifiers are carried forward so the next request looks up the
        // same track.
        if (playlistIndex != null) {
          out.println("<input type=hidden name=\""+LIST_INDEX+"\" value=\"" + escapeHtml(playlistIndex) + "\">");
        }
        if (playlistName != null) {
          out.println("<input type=hidden name=\""+LIST_NAME+"\" value=\"" + escapeHtml(playlistName) + "\">");
        }
        out.println("<input type=hidden name=\""+TRACK+"\" value=\"" + escapeHtml(track) + "\">");

        // The next tm value selects the results mode that matches this album-only setting.
        if (isAlbumOnly) {
          out.println("<input type=hidden name=\""+TRACK_MODE+"\" value=\"" + ACTION_DISP_ARTWORK_FOR_ALBUM_ONLY + "\">");
        } else {
          out.println("<input type=hidden name=\""+TRACK_MODE+"\" value=\"" + ACTION_DISP_ARTWORK + "\">");
        }


        // Cancel changes the form action to "pt" just before submitting, in place of the target
        // chosen above.
        out.print("<tr><td align=\"center\"><input type=\"Submit\" value=\"Cancel\" onClick=\"javascript:document.forms.main.action='pt';\">&nbsp;<input type=\"Submit\"  value=\"Find\"></td></tr>");

      }  else if (iTrackMode == 2) {

         out.println("<tr><td valign=\"top\"><table>");
         if (!isAlbumOnly) {
           out.println("<tr><td valign=\"top\" align=\"right\">Song: </td><td>" + escapeHtml(title) + "</td></tr>");
         }
         out.println("<tr><td valign=\"top\" width=\"20\" align=\"right\">Album: </td><td>" + escapeHtml(album) + "</td></tr>");
         out.println("<tr><td valign=\"top\"  align=\"right\">Artist: </td><td>" + escapeHtml(artist) + "</td></tr>");
         out.println("</table></td></tr>");
         out.println("<tr><td><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\""+getBoxWidth()+"\" height=\"1\"></td></tr>");
         out.println("<tr><td><img src=\"spacer.gif\" width=1 height=5></td></tr>");


        // The track is written before the search so that both the results path and the error path
        // carry it.
        out.println("<input type=hidden name=\""+TRACK+"\" value=\"" + escapeHtml(track) + "\">");

        String error = null;

        // The search terms come straight from the submitted form, the same values displayed above.
        String artistName = request.getParameter(ARTIST);
        String albumName = request.getParameter(ALBUM);

        try {

          // Each entry returned is used both as an image source and as the value of the "artfile"
          // radio button.
          ArrayList artfiles = AmazonSearch.searchForAlbumArtwork(PatioTunesServer.getAmazonHost(), artistName, albumName);

          // A null or empty result becomes an error message, which is handled below like an
          // exception.
          if (artfiles == null || artfiles.size() == 0) {
            error = "Unable to find any artwork that matches. Modifying the album and artist or removing the artist may help.";
          } else {
              if (playlistIndex != null) {
                out.println("<input type=hidden name=\""+LIST_INDEX+"\" value=\"" + escapeHtml(playlistIndex) + "\">");
              }
              if (playlistName != null) {
                out.println("<input type=hidden name=\""+LIST_NAME+"\" value=\"" + escapeHtml(playlistName) + "\">");
              }
              // Both tm and a carry the save action, so the receiving servlet sees it under either
              // name.
              out.println("<input type=hidden name=\""+TRACK_MODE+"\" value=\""+ACTION_SAVE_ARTWORK+"\">");
              out.println("<input type=hidden name=\""+ACTION+"\" value=\""+ACTION_SAVE_ARTWORK+"\">");
              out.print("<tr><td><table><tr><td>");
              out.print("The following images match the selected music. Choose one and press Save to continue.");

              out.print("</td></tr></table></td></tr>");



                  // Image width is the client width less 64 and then less 30; for example 320
                  // gives 256 and then 226.
                  int width = cc.getWidth() - 64;

                  out.println("<tr><td><img src=\"spacer.gif\" width=1 height=3></td></tr>");
                  int imgWidth = width - 30;

                  for (int i=0; i < artfiles.size(); i++) {
                    out.println("<tr><td align=\"center\">");
                    out.println("<input type=\"radio\" name=\"artfile\" value=\""+artfiles.get(i)+"\"");
                    // The first image is pre-selected so that the form always submits an artfile
                    // value.
                    if (i==0) {
                      out.println("checked");
                    }
                    out.println(">");
                    out.println("<img src=\""+artfiles.get(i)+"\" width=" + imgWidth + ">&nbsp;");
                    out.println("<br></td></tr>");
                  }
                  // Full-track searches let the user apply the art to the album ("a") or to the
                  // one song ("t"); album-only searches fix savet to "a" in a hidden field.
                  if (!isAlbumOnly) {
                      out.println("<tr>");
                      out.println("<tr><td><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\""+getBoxWidth()+"\" height=\"1\"></td></tr>");
                      out.println("<tr><td>");
                      out.println("<input type=\"radio\" name=\"savet\" value=\"a\" checked>Apply art to entire album");
                      out.println("<BR>");
                      out.println("<input type=\"radio\" name=\"savet\" value=\"t\">Apply art to just this song");
                      out.println("<BR>&nbsp;<BR></td></tr>");
                  } else {
                    out.println("<input type=\"hidden\" name=\"savet\" value=\"a\">");
                  }




                  out.print("<tr><td align=\"center\">");
                  out.print("<input type=\"Submit\" value=\"Cancel\" onClick=\"javascript:document.forms.main.action='pt';\">&nbsp;<input type=\"Submit\" value=\"Save\" >");
                  out.print("</td></tr>");

              }

         } catch (Exception e) {
           // Any exception during the search or the result output is turned into an error message
           // that includes its text.
           error = "An error occurred while attempting to find the artwork. Details: " + e.getMessage();
         }

          if (error != null) {

             // On error, tm goes back to the matching find value and Back points the form at this
             // servlet, so the user returns to the editable search form.
             if (isAlbumOnly) {
               out.println("<input type=hidden name=\""+TRACK_MODE+"\" value=\"" + ACTION_FIND_ARTWORK_FOR_ALBUM_ONLY + "\">");
             } else {
               out.println("<input type=hidden name=\""+TRACK_MODE+"\" value=\"" + ACTION_FIND_ARTWORK + "\">");
             }

             out.print("<tr><td align=\"center\">");
             out.print(error);
             out.print("<br>&nbsp;</td></tr>");
             out.print("<tr><td align=\"center\"><input type=\"Submit\" value=\"Back\" onClick=\"javascript:document.forms.main.action='ptTrack'\"></td></tr>");

         }



      }

      out.print("</table>");

      // mode is carried forward so that a later results request can choose its target servlet.
      out.println("<input type=hidden name=\"mode\" value=\""+escapeHtml(mode)+"\">");

        out.println("<table cellpadding=0 cellspacing=0 width=\""+getBoxWidth()+"\">");
        out.println("<tr><td><img src=\"pixel_ltb.gif\" vspace=\"5\" width=\""+getBoxWidth()+"\" height=\"1\"></td></tr>");
        out.println("<tr valign=\"middle\">");
        out.println("<td align=\"right\"><a href=\"http://www.vendor.example/player\" target=\"new\"><img src=\"logo_stamp.gif\" width=45 height=14 border=\"0\"></td>");
        out.println("</tr></table>");

      out.println("</td><td align=\"right\"><img src=\"pixel_ltb.gif\" height=\"100%\" width=\"1\"></td>");
      out.println("</tr>");
      out.println("<tr valign=\"bottom\"><td width=\"5\"><img src=\"corner_ll.gif\" width=5 height=5></td><td><img src=\"pixel_ltb.gif\" width=\""+getBoxWidth()+"\" height=\"1\"></td><td width=\"5\"><img src=\"corner_lr.gif\" width=5 height=5></td></tr>");
      out.println("</table>");
      out.println("</td></tr></table></center>");

      out.println("</form>");
      out.println("</body></html>");

  }

  /**
   * No resources are held, so there is nothing to release.
   */
  public void destroy() {}

  public String getServletInfo() {
    return null;
  }

  /**
   * Returns null because init does not keep the config.
   */
  public ServletConfig getServletConfig() {
    return null;
  }


  /**
   * Initial form action; it persists across requests because service only overwrites it for
   * recognised tm and mode values.
   */
  private String targetServlet = "ptcTrack";




}
