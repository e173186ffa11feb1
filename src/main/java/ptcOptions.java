/*
 * Applies option changes sent from a client form to settings held by PatioTunesServer, then
 * returns a page that sends the browser back to the pt view in the requested mode. The servlet
 * keeps no state of its own. Each option is applied only when its parameter is present, so a
 * partial form changes only the fields it sends.
 */
import com.obvelor.patiotunes.PatioTunesServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Handles PatioTunes options commands from the clients.
 *
 */

public class ptcOptions implements Servlet {

  /**
   * Does nothing.
   */
  public void init(ServletConfig config) throws ServletException {
  }

  /**
   * Every option parameter is read before any is applied, and the same redirect page is written
   * whether or not anything changed.
   */
  public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
    PrintWriter out = response.getWriter();
    String mode = request.getParameter("mode");
	String cancel = request.getParameter("Cancel");
    
    // A Cancel parameter with any value, even an empty one, skips all updates and leaves only the
    // redirect.
    if (cancel == null) {
	    String width = request.getParameter("width");
	    String fontSize = request.getParameter("fontSize");
	    String autoRefresh = request.getParameter("autoRefresh");
	    String autoExpandAlbums = request.getParameter("autoExpandAlbums");
	    String maxVisiblePlayListTracks = request.getParameter("maxVisiblePlayListTracks");
	    String defaultMode = request.getParameter("defaultMode");
	    String maxSearchTracks = request.getParameter("maxSearchTracks");
		String showAlbumArtwork = request.getParameter("showAlbumArtwork");
		String showCurrentTrackArtwork = request.getParameter("showCurrentTrackArtwork");
	    String groupArtists = request.getParameter("groupArtists");
	    
	    if (width != null) {
	    	try{
	    		// A value that does not parse as an integer, such as 12px, throws
	    		// NumberFormatException, which is caught so the old setting stays; each numeric
	    		// option below works the same way.
	    		PatioTunesServer.getClientConfiguration().setWidth(new Integer(width));
	    	}
	    	catch(NumberFormatException n) { }
	    }
	    if (fontSize != null) {
	    	try{
	    		PatioTunesServer.getClientConfiguration().setFontSize(new Integer(fontSize));
	    	}
	    	catch(NumberFormatException n) { }
	    }
	    if (autoRefresh != null) {
	    	try {
	    		Integer rrate = new Integer(autoRefresh);
	    		int rate = rrate.intValue();
	    		// Auto refresh is on only for a positive rate: 30 refreshes every 30 seconds,
	    		// while 0 or -5 turns it off and stores -1 as the rate.
	    		if (rate > 0) {
	    			PatioTunesServer.setAutoRefreshBrowserEnabled(true);
	    			PatioTunesServer.setAutoRefreshBrowserRateSeconds(rate);
	    		}
	    		else {
	    			PatioTunesServer.setAutoRefreshBrowserEnabled(false);
	    			PatioTunesServer.setAutoRefreshBrowserRateSeconds(-1);
	    		}
	    	}
	    	catch(NumberFormatException n) { }
	    }
	    if (autoExpandAlbums != null) {
	    	// Only the exact text Yes turns this on; No, yes or any other value turns it off, and
	    	// groupArtists below follows the same rule.
	    	PatioTunesServer.setAutoExpandAlbums(autoExpandAlbums.equals("Yes")?true:false);
	    }
	    if (maxVisiblePlayListTracks != null) {
	    	try{
	    		PatioTunesServer.setMaxVisiblePlayListTracks(new Integer(maxVisiblePlayListTracks));
	    	}
	    	catch(NumberFormatException n) { }
	    }
	    if (maxSearchTracks != null) {
	    	try{
	    		PatioTunesServer.setMaxSearchTracks(new Integer(maxSearchTracks));
	    	}
	    	catch(NumberFormatException n) { }
	    }
	    if (defaultMode != null) {
	    	try{
	    		PatioTunesServer.setDefaultMode(new Integer(defaultMode));
	    	}
	    	catch(NumberFormatException n) { }
	    }
	    if (showAlbumArtwork != null) {
	    	try{
	    		PatioTunesServer.setShowAlbumArtwork(new Integer(showAlbumArtwork));
	    	}
	    	catch(NumberFormatException n) { }
	    }
		if (showCurrentTrackArtwork != null) {
			try{
				PatioTunesServer.setShowCurrentTrackArtwork(new Integer(showCurrentTrackArtwork));
			}
			catch(NumberFormatException n) { }
		}
	    if (groupArtists != null) {
	    	PatioTunesServer.setGroupArtists(groupArtists.equals("Yes")?true:false);
	    }
    }
    // The status line and headers are printed into the response writer by hand, ending with the
    // blank line below.
    out.println("HTTP/1.0 200 OK");
    out.println("Server: PatioTunes");
    out.println("Date: " + new Date());
    out.println("Connection: close");
    out.println("Content-Type: text/html");
    out.println("");// this blank line signals the end of the headers
    // The mode is URL-encoded before it goes into the script; with no mode parameter,
    // String.valueOf gives the text null, so the page redirects to pt?mode=null.
    out.println("<html><head></head><body><script>window.location=\"pt?mode=" + URLEncoder.encode(String.valueOf(mode), "UTF-8") + "\";</script></body></html>");
  }

  /**
   * Does nothing.
   */
  public void destroy() {
  }

  /**
   * Returns null.
   */
  public String getServletInfo() {
    return null;
  }

  /**
   * Returns null.
   */
  public ServletConfig getServletConfig() {
    return null;
  }

}
