package com.obvelor.patiotunes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class Cache {

	/**
	 * Name of the playlist created at startup; getPatioTunesPlaylist reads it back by this same
	 * name.
	 */
	public static final String PLAYLIST_PATIOTUNES = "PatioTunes";
	public static final String PLAYLIST_PATIOTUNESSEARCH = "PatioTunes Search";

	/**
	 * Create the PatioTunes playlist (if required).
	 */
	public static void createPatioTunesPlaylist() {
		createPlaylist(PLAYLIST_PATIOTUNES);
	}

	/**
	 * Create the PatioTunes Search playlist (if required).
	 */
	public static void createPatioTunesSearchPlaylist() {
		createPlaylist(PLAYLIST_PATIOTUNESSEARCH);
	}


	private static void createPlaylist(String playlistName) {
		iTunesController.instance().createPlaylist(playlistName);
	}

	public static ArrayList getPatioTunesPlaylist() {
		return getPlaylist(PLAYLIST_PATIOTUNES);
	}

	/**
	 * Returns all playlists from iTunes.
	 */
	public static ArrayList getPlaylists() {
		return iTunesController.instance().getPlaylists();
	}

	public static ArrayList getPlaylist(String playlist) {
		return iTunesController.instance().getPlaylist(playlist);
	}

	public static ArrayList getPlaylist(int playlistIndex) {
		return iTunesController.instance().getPlaylist(playlistIndex);
	}

	public static String getKeywords() {
		return keywords;
	}

	public static void setKeywords(String value) {
		keywords = value;
	}

	public static int[] getSearchFields() {
		return searchFields;
	}

	public static void setSearchFields(int[] value) {
		searchFields = value;
	}

	public static ArrayList getSearchResults() {
		return searchResults;
	}

//----------------------------------------------
// Search results
	private static int[] searchFields = new int[3];
	private static String keywords;
	private static ArrayList searchResults = new ArrayList();
//----------------------------------------------	



//----------------------------------------------
// Artist/track cache.
	/**
	 * Returns a Map of album lists with artist as the key.
	 */
	public static synchronized TreeMap getArtistMap() {
		// An empty map counts as not loaded, so a library with no artists is fetched from iTunes
		// again on every call.
		if (artistTrackMap == null || artistTrackMap.isEmpty()) {
			artistTrackMap = iTunesController.instance().getArtistMap();
		}
		return artistTrackMap;
	}

	/**
	 * Returns a Map of artist ids (Integer) keyed by artist name (String).
	 */
	public static synchronized TreeMap getArtistIDMap() {
		// Loads the artist map the same way getArtistMap does before returning the name-to-ID map.
		if (artistTrackMap == null || artistTrackMap.isEmpty()) {
			artistTrackMap = iTunesController.instance().getArtistMap();
		}
		return artistToIDMap;
	}

	public static synchronized void setAlbumArtwork(String artistName, String albumName, String artworkFile) {
		AlbumList albums = (AlbumList) getArtistMap().get(getID(artistName));
		if (albums != null) {
			for (Iterator iter = albums.iterator(); iter.hasNext(); ) {
				Album album = (Album) iter.next();
				// Names must match exactly, case included; only the first matching album gets the
				// artwork.
				if (album.getName().compareTo(albumName) == 0) {
					album.setArtwork(artworkFile);
					break;
				}
			}
		}
	}

	public static ArrayList getAlbumsByArtist(String artist) {
		return (ArrayList) Cache.getArtistMap().get(getID(artist));		
	}

	public static synchronized void reset() {
		// Clearing the IDs and the counter before the album map means the reload below starts IDs
		// from 0 again.
		Cache.artistToIDMap.clear();
		Cache.artistIDCounter = 0;
		Cache.artistTrackMap.clear();
		// Reloads at once, because the album map is now empty.
		Cache.getArtistMap();
	}

//----------------------------------------------
// A Map of artist ids (Integer) keyed by artist name (String).
	private static TreeMap artistToIDMap = new TreeMap();
	static int artistIDCounter = 0;
	
	/**
	 * Returns the artist ID for the specified artist. A leading "The " is ignored.
	 */
	protected static Integer getID(String artistName) {
		// "The Beatles" and "Beatles" get the same ID; a null name throws.
		String name = artistName;
		if (artistName.startsWith("The ")) {
			name = artistName.substring(4);
		}
	
		// Assign a new ID if the artist is not known yet.
		Integer i = (Integer) artistToIDMap.get(name);
		if (i == null) {
			// IDs count up in first-seen order: 0, 1, 2.
			i = new Integer(artistIDCounter++);
			artistToIDMap.put(name, i);
		}
		return i;
	}
//----------------------------------------------	

	// A Map of album lists with artist as the key.
	private static TreeMap artistTrackMap = new TreeMap();
}
