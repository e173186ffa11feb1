/*
 * Runs one player command per request, chosen by the "a" parameter, as a call on the
 * iTunesController singleton or on the selection state held by PatioTunesServer and Cache. It then
 * always answers with a small page whose script sends the browser to the address from getTarget.
 * The list, listname, track and artistid parameters are read once at the start and shared by the
 * branches. The mute and volume helpers share the JVM-wide "premutevolume" system property, which
 * holds the volume saved when muting; while it is non-empty, the next volume change restores that
 * level.
 */
import com.obvelor.patiotunes.Cache;
import com.obvelor.patiotunes.PatioTunesServer;
import com.obvelor.patiotunes.Track;
import com.obvelor.patiotunes.iTunesController;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ptc implements Servlet
{
	/* action types */
	public static final String ACTION_PLAY						= "pl";
	/**
	 * Action codes are matched with case-sensitive equals against the "a" parameter.
	 */
	public static final String ACTION_PAUSE						= "pau";
	public static final String ACTION_PLAYPAUSE					= "pp";
	public static final String ACTION_PLAY_LIST					= "playlist";
	public static final String ACTION_SEARCH					= "search";
	public static final String ACTION_PLAY_TRACK				= "plt";
	public static final String ACTION_COPY_TRACK_TO_PATIOTUNES_PLAYLIST = "dup";
	public static final String ACTION_REMOVE_TRACK_FROM_PATIOTUNES_PLAYLIST = "rem";
	public static final String ACTION_REMOVE_ALL_FROM_PATIOTUNES_PLAYLIST = "clear";
	public static final String ACTION_REMOVE_ALL_FROM_PATIOTUNES_SEARCH_PLAYLIST = "clearSearch";
	public static final String ACTION_PLAY_NEXT					= "next";
	public static final String ACTION_PLAY_PREVIOUS				= "prev";
	public static final String ACTION_LOUDER					= "vup";
	public static final String ACTION_QUIETER					= "vdwn";
	public static final String ACTION_SET_VOLUME				= "v";
	public static final String ACTION_MUTE						= "mute";
	public static final String ACTION_SELECT_ARTIST				= "artist";
	public static final String ACTION_SELECT_GROUP				= "group";
	public static final String ACTION_SAVE_ARTWORK				= "sart";

	/* param names */
	public static final String ACTION							= "a";
	public static final String TRACK							= "track";
	public static final String ALBUM							= "album";
	public static final String ARTISTGRP						= "artistgroup";
	public static final String ARTISTID							= "artistid";
	public static final String LIST_INDEX						= "list";
	public static final String LIST_NAME						= "listname";
	public static final String KEYWORD							= "key";
	public static final String FIELD_PREFIX						= "f";
	public static final String VOLUME_LEVEL						= "vl";

	/**
	 * Returns information about the servlet, such as author, version, and copyright.
	 */
	public String getServletInfo() {
		return null;
	}

	/**
	 * Returns a Servlet Configuration object that describes the servlet and how it is configured.
	 */
	public ServletConfig getServletConfig() {
		return null;
	}

	/**
	 * Called by the server after the servlet is built to allow a servlet to read required configuration data.
	 */
	public void init(ServletConfig config) throws ServletException {
	}

	/**
	 * Called to allow a servlet to handle a request.
	 */
	public void service(ServletRequest request, ServletResponse response)
		throws ServletException, IOException
	{
		PrintWriter out = response.getWriter();

		String action = request.getParameter(ptc.ACTION);
		String playlistIndex = request.getParameter(ptc.LIST_INDEX);
		String playlistName = request.getParameter(ptc.LIST_NAME);
		String track = request.getParameter(ptc.TRACK);
		Integer artistID = null;
		try
		{
			// A missing artistid also lands in the catch, since parsing null throws
			// NumberFormatException, so artistID stays null and the artist branch is skipped.
			artistID = new Integer(request.getParameter(ptc.ARTISTID));
		}
		catch(NumberFormatException n)
		{
		}
		String error = null;
		// A null or empty action runs no command, but the redirect page below is still written.
		if(action != null && action.length() > 0)
		{
			try
			{
				// Only the first matching branch runs. If a branch's parameter guard fails, for
				// example "playlist" without a list parameter, no later branch matches that code,
				// so nothing happens.
				if (action.equals(ptc.ACTION_PLAY)) // play
				{
					iTunesController.instance().play();
				}
				else if (action.equals(ptc.ACTION_PAUSE)) // pause
				{
					iTunesController.instance().pause();
				}
				else if (action.equals(ptc.ACTION_PLAYPAUSE)) // play/pause
				{
					iTunesController.instance().playPause();
				}
				else if (action.equals(ptc.ACTION_PLAY_LIST) && playlistIndex != null) // select play list
				{
					// A non-numeric list index throws NumberFormatException, which the outer catch
					// absorbs. Choosing a playlist also clears the selected artist.
					iTunesController.instance().playPlayList(Integer.valueOf(playlistIndex).intValue());
					PatioTunesServer.setSelectedArtist(null);
				}
				else if (action.equals(ptc.ACTION_PLAY_TRACK) && track!=null && (playlistIndex!=null || playlistName!=null)) 
				{
					// When both a list index and a list name are given, the index wins.
					if(playlistIndex!=null)
					{
						iTunesController.instance().playTrack(Integer.valueOf(playlistIndex).intValue(), Integer.valueOf(track).intValue());
					}
					else if(playlistName!=null)
					{
						iTunesController.instance().playTrack(playlistName, Integer.valueOf(track).intValue());
					}
				}
				else if (action.equals(ptc.ACTION_COPY_TRACK_TO_PATIOTUNES_PLAYLIST) && track != null) // add to play list
				{
					// playlistName is passed through as given and may be null here.
					iTunesController.instance().copyTrackToPlaylist("PatioTunes",	Integer.valueOf(track), playlistName);
				}
				else if (action.equals(ptc.ACTION_REMOVE_TRACK_FROM_PATIOTUNES_PLAYLIST) && track != null) // remove from play list
				{
					iTunesController.instance().removeTrackFromPlaylist("PatioTunes", Integer.valueOf(track));
				}
				else if (action.equals(ptc.ACTION_REMOVE_ALL_FROM_PATIOTUNES_PLAYLIST)) // clear play list
				{
					iTunesController.instance().removeAllTracksFromPlaylist("PatioTunes");
				}
				else if (action.equals(ptc.ACTION_REMOVE_ALL_FROM_PATIOTUNES_SEARCH_PLAYLIST)) // clear search play list
				{
					// The stored keywords are cleared together with the search playlist, so both
					// are emptied.
					Cache.setKeywords(null);
					iTunesController.instance().removeAllTracksFromPlaylist("PatioTunes Search");
				}
				else if (action.equals(ptc.ACTION_SELECT_ARTIST) && artistID!=null)
				{
					PatioTunesServer.setSelectedArtist(artistID);
				}
				else if (action.equals(ptc.ACTION_SELECT_GROUP))
				{
					Integer groupID = null;
					try
					{
						// The setter sits inside the try after the parse, so a missing or
						// non-numeric artistgroup leaves the current group unchanged.
						groupID = new Integer(request.getParameter(ptc.ARTISTGRP));
						PatioTunesServer.setSelectedArtistGroup(groupID);
					}
					catch(NumberFormatException n)
					{
					}
				}
				else if (action.equals(ptc.ACTION_PLAY_NEXT))
				{
					// The artist selection is kept when the list is "Library" or no list name is
					// given; any other named list clears it.
					if(playlistName!=null && !playlistName.equals("Library"))
						PatioTunesServer.setSelectedArtist(null);

					iTunesController.instance().playNext();
				}
				else if (action.equals(ptc.ACTION_PLAY_PREVIOUS))
				{
					if(playlistName!=null && !playlistName.equals("Library"))
						PatioTunesServer.setSelectedArtist(null);

					iTunesController.instance().playPrevious();
				}
				else if (action.equals(ptc.ACTION_SET_VOLUME))
				{
					String volumeLevel = request.getParameter(ptc.VOLUME_LEVEL);
					try
					{
						Integer i = new Integer(volumeLevel);
						// The level is scaled by 10, so vl=7 becomes 70. Missing or non-numeric
						// input is ignored.
						int vl = i.intValue() * 10;
						adjustVolume(vl);
					}
					catch(NumberFormatException nfe)
					{
					}
				}
				else if (action.equals(ptc.ACTION_LOUDER)) // volume up
				{
					// Steps up by 10, but if a pre-mute volume is saved, it restores that level
					// instead of stepping.
					adjustVolume(10, +1);
				}
				else if (action.equals(ptc.ACTION_QUIETER)) // volume down
				{
					adjustVolume(10, -1);
				}
				else if (action.equals(ptc.ACTION_MUTE)) // toggle mute
				{
					mute();
				}
				else if (action.equals(ptc.ACTION_SAVE_ARTWORK))
				{
					Track arttrack = null;
					// The track parameter is parsed in every branch, so a missing track throws
					// NumberFormatException and the outer catch handles it. With neither list
					// index nor name given, list index 1 is used.
					if(playlistIndex!=null)
					{
						// known track id
						arttrack = iTunesController.instance().getTrack(Integer.valueOf(playlistIndex).intValue(), Integer.valueOf(track).intValue());
					}
					else if(playlistName!=null)
					{
						// need track index
						arttrack = iTunesController.instance().getTrack(playlistName, Integer.valueOf(track).intValue());
					}
					else
					{
						// assume top library
						arttrack = iTunesController.instance().getTrack(1, Integer.valueOf(track).intValue());
					}
					if(arttrack!=null)
					{
						// savet=="a" saves artwork for the found track's artist and album. Any
						// other value saves track artwork looked up in "Library" by the track
						// parameter. Save failures are swallowed, and without artfile nothing is
						// saved.
						String all = request.getParameter("savet");
						String artfile = request.getParameter("artfile");
						if(artfile!=null)
						{
							try
							{
								if(all!=null && all.equals("a"))
									iTunesController.instance().saveAlbumArtwork(arttrack.getArtist(), arttrack.getAlbum(), artfile);
								else
									iTunesController.instance().saveTrackArtwork("Library", Integer.valueOf(track),artfile);
							}
							catch(Exception ex)
							{
							}
						}
					}
				}
				else if (action.equals(ptc.ACTION_SEARCH)) // search
				{
					// The search playlist is emptied first so that the new results do not pile
					// onto earlier ones.
					iTunesController.instance().removeAllTracksFromPlaylist("PatioTunes Search");

					String keyword = request.getParameter(ptc.KEYWORD);
					String fieldArtist = request.getParameter(ptc.FIELD_PREFIX + "0");
					String fieldAlbum = request.getParameter(ptc.FIELD_PREFIX + "1");
					String fieldTrack = request.getParameter(ptc.FIELD_PREFIX + "2");
					// A flag of 1 marks a field to search, in the order artist, album, track; only
					// the parameter's presence counts. With f0 and f2 sent, fields is {1,0,1}.
					int[] fields = new int[ 3 ];
					if(fieldArtist != null) fields[ 0 ] = 1;
					if(fieldAlbum != null) fields[ 1 ] = 1;
					if(fieldTrack != null) fields[ 2 ] = 1;
					iTunesController.instance().search(keyword, fields);
				}
			}
			catch (Exception e)
			{
				// Any exception from a command stops that command only; the response below is
				// written either way.
				error = e.getMessage();
			}
		}

		// These lines are printed through the response writer, so they go into the body stream
		// ahead of the blank line and the HTML.
		out.println("HTTP/1.0 200 OK");
		out.println("Server: PatioTunes");
		out.println("Date: " + new Date());
		out.println("Connection: close");
		out.println("Content-Type: text/html");
		out.println("");

		// Every request, whether it succeeded, failed or ran nothing, ends with this script
		// redirect.
		out.println("<html><head></head><body><script>window.location=\"" + getTarget() + "\";</script></body></html>");
	}

	/**
	 * returns the page to redirect to after the command is called.
	 */
	public String getTarget()
	{
		// A relative address, resolved by the browser against this servlet's path.
		return "pt?mode=playlist";
	}

	/**
	 * Hook for further action types; currently does nothing.
	 */
	private void handle(String action, String playlist, String track)
		throws Exception
	{
		if(action == null)
			return;
	}

	/**
	 * Called by the server when the servlet is taken out of service.
	 */
	public void destroy()
	{
	}

	/**
	 * Toggles mute, restoring the volume saved before muting.
	 */
	private void mute() throws IOException
	{
		// An absent or empty property means not muted: the current volume is saved and playback
		// muted. Otherwise the saved volume is restored and the property emptied. Because it is a
		// system property, the state is shared by every request in the JVM.
		String volume = System.getProperty("premutevolume");
		if(volume == null || volume.length() == 0)
		{
			String lastVolume = iTunesController.instance().getVolume();
			iTunesController.instance().mute();
			System.setProperty("premutevolume", lastVolume);
		}
		else
		{
			iTunesController.instance().adjustVolume(Integer.parseInt(volume));
			System.setProperty("premutevolume", "");
		}
	}

	private void adjustVolume(int amount, int direction) throws IOException
	{
		// While muted, a step request unmutes to the saved level rather than stepping from zero.
		// The following request then steps normally.
		String volume = System.getProperty("premutevolume");
		if(volume == null || volume.length() == 0)
		{
			iTunesController.instance().adjustVolume(amount, direction);
		}
		else
		{
			iTunesController.instance().adjustVolume(Integer.parseInt(volume));
			System.setProperty("premutevolume", "");
		}
	}

	private void adjustVolume(int volume) throws IOException
	{
		// Setting an absolute level also clears the saved pre-mute volume, so the next mute
		// records the new level.
		iTunesController.instance().adjustVolume(volume);
		System.setProperty("premutevolume", "");
	}
}
