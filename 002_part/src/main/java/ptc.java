import com.obvelor.patiotunes.Cache;
import com.obvelor.patiotunes.PatioTunesServer;
import com.obvelor.patiotunes.Track;
import com.obvelor.patiotunes.iTunesController;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Handles PatioTunes commands from the clients.
 *
 */

public class ptc implements Servlet {

	// action commands
	public static final String ACTION_PLAY = "pl";
	public static final String ACTION_PAUSE = "pau";
	public static final String ACTION_PLAYPAUSE = "pp";
	public static final String ACTION_PLAY_LIST = "playlist";
	public static final String ACTION_SEARCH = "search";
	public static final String ACTION_PLAY_TRACK = "plt";
	public static final String ACTION_COPY_TRACK_TO_PATIOTUNES_PLAYLIST = "dup";
	public static final String ACTION_REMOVE_TRACK_FROM_PATIOTUNES_PLAYLIST = "rem";
	public static final String ACTION_REMOVE_ALL_FROM_PATIOTUNES_PLAYLIST = "clear";
	public static final String ACTION_REMOVE_ALL_FROM_PATIOTUNES_SEARCH_PLAYLIST = "clearSearch";
	public static final String ACTION_PLAY_NEXT = "next";
	public static final String ACTION_PLAY_PREVIOUS = "prev";
	public static final String ACTION_LOUDER = "vup";
	public static final String ACTION_QUIETER = "vdwn";
	public static final String ACTION_SET_VOLUME = "v";
	public static final String ACTION_MUTE = "mute";
	public static final String ACTION_SELECT_ARTIST = "artist";
	public static final String ACTION_SELECT_GROUP = "group";
	public static final String ACTION_SAVE_ARTWORK = "sart";

	// request string param values
	public static final String ACTION = "a";
	public static final String TRACK = "track";
	public static final String ALBUM = "album";
	public static final String ARTISTGRP = "artistgroup";
	public static final String ARTISTID = "artistid";
	public static final String LIST_INDEX = "list";
	public static final String LIST_NAME = "listname";
	public static final String KEYWORD = "key";
	public static final String FIELD_PREFIX = "f";
	public static final String VOLUME_LEVEL = "vl";

  /**
   * Does nothing.
   */
  public void init(ServletConfig config) throws ServletException {
  }

  public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
    PrintWriter out = response.getWriter();
    String action = request.getParameter(ACTION);
    String playlistIndex = request.getParameter(LIST_INDEX);
    String playlistName = request.getParameter(LIST_NAME);
    String track = request.getParameter(TRACK);
  	Integer artistID = null;
  	try{
  		artistID = new Integer(request.getParameter(ARTISTID));
  	}
  	catch(NumberFormatException n) { }
  	
    String error = null;
    if (action != null && action.length() > 0) {
      try {
	      if (action.equals(ACTION_PLAY)) {
	        iTunesController.instance().play();
	      } else if (action.equals(ACTION_PAUSE)) {
	        iTunesController.instance().pause();
	      } else if (action.equals(ACTION_PLAYPAUSE)) {
	        iTunesController.instance().playPause();
	      } else if (action.equals(ACTION_PLAY_LIST) && playlistIndex != null) {
	        iTunesController.instance().playPlayList(Integer.valueOf(playlistIndex));
        	PatioTunesServer.setSelectedArtist(null);
	      } else if (action.equals(ACTION_PLAY_TRACK) && track != null && (playlistIndex != null || playlistName != null)) {
	        if (playlistIndex != null) {
	        	iTunesController.instance().playTrack(Integer.valueOf(playlistIndex).intValue(), Integer.valueOf(track).intValue());
	        }
	        else if (playlistName != null) {
	          iTunesController.instance().playTrack(playlistName, Integer.valueOf(track).intValue());
	        }
	      } else if (action.equals(ACTION_COPY_TRACK_TO_PATIOTUNES_PLAYLIST) && track != null) {
	        iTunesController.instance().copyTrackToPlaylist("PatioTunes", Integer.valueOf(track), playlistName);
	      } else if (action.equals(ACTION_REMOVE_TRACK_FROM_PATIOTUNES_PLAYLIST) && track != null) {
	        iTunesController.instance().removeTrackFromPlaylist("PatioTunes", Integer.valueOf(track));
	      } else if (action.equals(ACTION_REMOVE_ALL_FROM_PATIOTUNES_PLAYLIST)) {
	        iTunesController.instance().removeAllTracksFromPlaylist("PatioTunes");
	      } else if (action.equals(ACTION_REMOVE_ALL_FROM_PATIOTUNES_SEARCH_PLAYLIST)) {
	        iTunesController.instance().removeAllTracksFromPlaylist("PatioTunes Search");
	      } else if (action.equals(ACTION_SELECT_ARTIST) && artistID != null) {
	      	PatioTunesServer.setSelectedArtist(artistID);
	      } else if (action.equals(ACTION_SELECT_GROUP)) {
	      	Integer groupID = null;
	      	try{
	      		groupID = new Integer(request.getParameter(ARTISTGRP));
	      		PatioTunesServer.setSelectedArtistGroup(groupID);
	      	}
	      	catch(NumberFormatException n) { }
	      } else if (action.equals(ACTION_PLAY_NEXT)) {
	      	if (playlistName != null && !playlistName.equals("Library")) { // if playing from the library, don't modify artist selection
	      		PatioTunesServer.setSelectedArtist(null);
	      	}
		      iTunesController.instance().playNext();
	      } else if (action.equals(ACTION_PLAY_PREVIOUS)) {
	      	if (playlistName != null && !playlistName.equals("Library")) { // if playing from the library, don't modify artist selection
	      		PatioTunesServer.setSelectedArtist(null);
	      	}
		      iTunesController.instance().playPrevious();
	      } else if (action.equals(ACTION_SET_VOLUME)) {
			String volumeLevel = request.getParameter(VOLUME_LEVEL);
			try {
				Integer i = new Integer(volumeLevel);
				int vl = i.intValue();
				vl *= 10;
				adjustVolume(vl);
			} catch (NumberFormatException nfe) {
			}
	      } else if (action.equals(ACTION_LOUDER)) {
	      	adjustVolume(10, 1);
	      } else if (action.equals(ACTION_QUIETER)) {
	      	adjustVolume(10, -1);
	      } else if (action.equals(ACTION_MUTE)) {
	     	  mute();
	      } else if (action.equals(ACTION_SAVE_ARTWORK)){
			Track arttrack = null;
	          if (playlistIndex != null) {
	          	arttrack = iTunesController.instance().getTrack(Integer.valueOf(playlistIndex).intValue(), Integer.valueOf(track).intValue());
	          }
	          else {
	            arttrack = iTunesController.instance().getTrack(playlistName, Integer.valueOf(track).intValue());
	          }
	          if(arttrack != null) {
				String all = request.getParameter("savet");
				String artfile = request.getParameter("artfile");
				
				if(artfile != null) {
					String saveFilename = Track.getArtworkFilename(arttrack.getArtist(), arttrack.getAlbum());
					int pos = artfile.lastIndexOf(".");
					if(pos != -1) {
						String ext = artfile.substring(pos);
						saveFilename += ext;
					}
					try {
						// move new artwork file to use short filename
						File oldfileArtfile = new File(artfile);
						File newfileArtfile = new File(saveFilename);
						oldfileArtfile.renameTo(newfileArtfile);
					}
					catch(Exception e) {}

					if(all != null && all.equals("a")) {
						iTunesController.instance().saveAlbumArtwork(arttrack.getArtist(), arttrack.getAlbum(), artfile);
					}
					else {
						iTunesController.instance().saveTrackArtwork(playlistName, Integer.valueOf(track), artfile);
					}
					Cache.setAlbumArtwork(arttrack.getArtist(), arttrack.getAlbum(), saveFilename);
				}
	          }
		  } else if (action.equals(ACTION_SEARCH)) {
		  	iTunesController.instance().removeAllTracksFromPlaylist("PatioTunes Search");
			String keyword = request.getParameter(KEYWORD);
			String fieldArtist = request.getParameter(FIELD_PREFIX + 0);
			String fieldAlbum = request.getParameter(FIELD_PREFIX + 1);
			String fieldTrack = request.getParameter(FIELD_PREFIX + 2);

			// 1 marks a field to search in: artist, album, track name
			int[] fields = new int[3];
			if (fieldArtist != null) {
				fields[0] = 1;
			}
			if (fieldAlbum != null) {
				fields[1] = 1;
			}
			if (fieldTrack != null) {
				fields[2] = 1;
			}
			iTunesController.instance().search(keyword, fields);
		  }
      } catch (Exception e) {
        error = e.getMessage();
      }
    }
    out.println("HTTP/1.0 200 OK");
    out.println("Server: PatioTunes");
    out.println("Date: " + new Date());
    out.println("Connection: close");
    out.println("Content-Type: text/html");
    out.println("");// this blank line signals the end of the headers
    out.println("<html><head></head><body><script>window.location=\"" + getTarget() + "\";</script></body></html>");
  }

  public String getTarget() {
  	return "pt?mode=playlist";
  }

  private void handle(String action, String playlist, String track) throws Exception {
    if (action == null) {
      return;
    }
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
  
  private void mute() throws IOException {
 	String volume = System.getProperty("premutevolume");

	if (volume != null && volume.length() != 0) {
		iTunesController.instance().adjustVolume(Integer.parseInt(volume));
		System.setProperty("premutevolume", "");
	}
	else {
		String lastVolume = iTunesController.instance().getVolume();
		iTunesController.instance().mute();
		System.setProperty("premutevolume", lastVolume);
	}
  }

  private void adjustVolume(int amount, int direction) throws IOException {
	String volume = System.getProperty("premutevolume");
	if (volume != null && volume.length() != 0) {
		iTunesController.instance().adjustVolume(Integer.parseInt(volume));
	} else {
		iTunesController.instance().adjustVolume(amount, direction);
	}
  }

  private void adjustVolume(int volume) throws IOException {
	iTunesController.instance().adjustVolume(volume);
  }

}
