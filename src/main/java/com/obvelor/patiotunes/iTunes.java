/*
 * Operations the program needs from iTunes, implemented by the controller that iTunesController
 * returns. Playlists are named either by name or by index, with overloads for both, and tracks by
 * an integer ID within a playlist. Artwork is saved to a file path given by the caller.
 */
package com.obvelor.patiotunes;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * What PatioTunes asks of iTunes, whichever way it is driven (AppleScript or COM).
 * Playlists are found by name or by index (1 is the Library); tracks by their ID.
 */
public interface iTunes {
	/**
	 * start must succeed before the other calls: main exits with status 1 when it returns false,
	 * and closing the window calls end just before the process exits.
	 */
	boolean start();
	void end();

	ArrayList getPlaylists();
	ArrayList getPlaylist(String playlist);
	ArrayList getPlaylist(int playlistIndex);
	void createPlaylist(String playlistName);
	TreeMap getArtistMap();
	Album getAlbumForTrack(Track track);

	Track getTrack(String playlist, int trackID);
	Track getTrack(int playlistIndex, int trackID);
	Track getCurrentTrack();
	String getCurrentPlaylist();
	int getState();
	void setTrackLyrics(int playlistIndex, int trackID, String lyrics);
	void setTrackLyrics(String playlist, int trackID, String lyrics);
	void saveTrackArtwork(String playlist, int trackID, String artworkFile);
	void saveAlbumArtwork(String artistName, String albumName, String artworkFile);

	void play();
	void pause();
	void playPause();
	void playPlayList(int playlistIndex);
	void playPlayList(String playlist);
	void playTrack(String playlist, int trackID);
	void playTrack(int playlistIndex, int trackID);
	void playNext();
	void playPrevious();

	void copyTrackToPlaylist(String toPlaylist, int trackID, String sourcePlaylist);
	void removeTrackFromPlaylist(String fromPlaylist, int trackID);
	void removeAllTracksFromPlaylist(String fromPlaylist);
	void search(String keyword, int[] fields);

	void mute();
	void adjustVolume(int amount, int direction);
	void adjustVolume(int volume);
	String getVolume();
}
