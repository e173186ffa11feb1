/*
 * Stand-in for iTunes, the host program that PatioTunes drives and that no machine here has.
 * It keeps an in-memory library read from stubs/library.txt: the Library (playlist 1), the user
 * playlists, the play state, the current playlist and track, the volume and the artwork, and does
 * each call on that library. Artwork is stored where the controllers store it, as 200x200 JPEGs.
 * PatioTunes uses it when started with -Dpatiotunes.itunes=com.obvelor.patiotunes.ITunesStandIn.
 */
package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.Resource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Each playlist is a list of song IDs under its name, with the Library put first, so a playlist
 * index counts from 1 in the order of insertion, and an unknown name or index gives an empty list.
 * The queries build new Track objects from the songs on each call. The play methods change only
 * the current playlist, the current track and the playing flag. Artwork is written to disk only
 * when a query or save asks for it, and start() must run first to fill the library.
 */
public class ITunesStandIn implements iTunes {
	private static final String LIBRARY = "Library";

	private static class Song {
		int id;
		String artist, album, name, lyrics;
		BufferedImage artwork;
	}

	private final HashMap songs = new HashMap();                 // Integer ID -> Song
	private final LinkedHashMap playlists = new LinkedHashMap(); // name -> ArrayList of Integer IDs
	private String currentPlaylist = null;
	private Integer currentTrack = null;
	private boolean playing = false;
	private int volume = 50;

	/** Reads the library file. */
	public boolean start() {
		try {
			List lines = Files.readAllLines(new File(System.getProperty("user.dir"), "stubs/library.txt").toPath(), StandardCharsets.UTF_8);
			playlists.put(LIBRARY, new ArrayList());
			for (Iterator it = lines.iterator(); it.hasNext(); ) {
				String line = (String) it.next();
				if (line.startsWith("#") || line.trim().length() == 0) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				if (line.startsWith("playlist ")) {
					ArrayList ids = new ArrayList();
					for (String id : f[1].split(",")) {
						ids.add(Integer.valueOf(id.trim()));
					}
					playlists.put(f[0].substring(9), ids);
					continue;
				}
				Song s = new Song();
				s.id = Integer.parseInt(f[0]);
				s.artist = f[1];
				s.album = f[2];
				s.name = f[3];
				if (f[4].length() > 0) {
					s.artwork = image(new Color(Integer.parseInt(f[4], 16)));
				}
				s.lyrics = f[5].replace("\\n", "\n");
				songs.put(Integer.valueOf(s.id), s);
				list(LIBRARY).add(Integer.valueOf(s.id));
			}
			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void end() {
	}

	//-------------------------
	// Playlists and tracks
	//-------------------------

	public ArrayList getPlaylists() {
		return new ArrayList(playlists.keySet());
	}

	public ArrayList getPlaylist(String playlist) {
		return tracks(list(playlist));
	}

	public ArrayList getPlaylist(int playlistIndex) {
		return tracks(list(playlistIndex));
	}

	public void createPlaylist(String playlistName) {
		if (!playlists.containsKey(playlistName)) {
			playlists.put(playlistName, new ArrayList());
		}
	}

	/** Artist IDs to the artist's albums, with the artwork of each album stored locally. */
	public TreeMap getArtistMap() {
		TreeMap map = new TreeMap(new IntegerComparator());
		for (Iterator it = list(LIBRARY).iterator(); it.hasNext(); ) {
			Song s = song((Integer) it.next());
			if (s.artist.length() == 0 || s.album.length() == 0) {
				continue;
			}
			Integer artistID = Cache.getID(s.artist);
			AlbumList albums = (AlbumList) map.get(artistID);
			if (albums == null) {
				albums = new AlbumList(s.artist);
				albums.setStartTrackID(String.valueOf(s.id));
				map.put(artistID, albums);
			}
			Album album = new Album(s.album);
			if (albums.contains(album)) {
				album = (Album) albums.get(albums.indexOf(album));
			} else {
				album.setStartTrack(track(s));
				if (s.artwork != null) {
					album.setArtwork(store(s.artwork, Track.getArtworkFilenameSansExtension(s.artist, s.album) + ".jpg"));
				}
				albums.add(album);
			}
			album.addTrack(track(s));
		}
		return map;
	}

	public Album getAlbumForTrack(Track track) {
		Song first = song(Integer.valueOf(track.getID()));
		Album album = new Album(first.album);
		for (Iterator it = list(LIBRARY).iterator(); it.hasNext(); ) {
			Song s = song((Integer) it.next());
			if (s.artist.equals(first.artist) && s.album.equals(first.album)) {
				album.addTrack(track(s));
			}
		}
		return album;
	}

	public Track getTrack(String playlist, int trackID) {
		return find(list(playlist), trackID);
	}

	public Track getTrack(int playlistIndex, int trackID) {
		return find(list(playlistIndex), trackID);
	}

	public void setTrackLyrics(int playlistIndex, int trackID, String lyrics) {
		if (list(playlistIndex).contains(Integer.valueOf(trackID))) {
			song(Integer.valueOf(trackID)).lyrics = lyrics;
		}
	}

	public void setTrackLyrics(String playlist, int trackID, String lyrics) {
		if (list(playlist).contains(Integer.valueOf(trackID))) {
			song(Integer.valueOf(trackID)).lyrics = lyrics;
		}
	}

	public void copyTrackToPlaylist(String toPlaylist, int trackID, String sourcePlaylist) {
		ArrayList to = (ArrayList) playlists.get(toPlaylist);
		if (to != null && list((sourcePlaylist == null) ? LIBRARY : sourcePlaylist).contains(Integer.valueOf(trackID))) {
			to.add(Integer.valueOf(trackID));
		}
	}

	public void removeTrackFromPlaylist(String fromPlaylist, int trackID) {
		list(fromPlaylist).removeAll(Arrays.asList(new Integer[] { Integer.valueOf(trackID) }));
	}

	public void removeAllTracksFromPlaylist(String fromPlaylist) {
		list(fromPlaylist).clear();
	}

	/** Copies each Library track whose chosen fields (artist, album, name) hold the keyword into "PatioTunes Search". */
	public void search(String keyword, int[] fields) {
		Cache.setKeywords(keyword);
		Cache.setSearchFields(fields);
		String key = keyword.toLowerCase();
		for (Iterator it = list(LIBRARY).iterator(); it.hasNext(); ) {
			Song s = song((Integer) it.next());
			if ((fields[0] > 0 && s.artist.toLowerCase().contains(key))
				|| (fields[1] > 0 && s.album.toLowerCase().contains(key))
				|| (fields[2] > 0 && s.name.toLowerCase().contains(key))) {
				list(Cache.PLAYLIST_PATIOTUNESSEARCH).add(Integer.valueOf(s.id));
			}
		}
	}

	//-------------------------
	// Playing
	//-------------------------

	public void play() {
		if (currentTrack == null) {
			ArrayList ids = list((currentPlaylist == null) ? LIBRARY : currentPlaylist);
			if (ids.isEmpty()) {
				return;
			}
			currentPlaylist = (currentPlaylist == null) ? LIBRARY : currentPlaylist;
			currentTrack = (Integer) ids.get(0);
		}
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public void playPause() {
		if (playing) {
			pause();
		} else {
			play();
		}
	}

	public void playPlayList(int playlistIndex) {
		playPlayList(name(playlistIndex));
	}

	public void playPlayList(String playlist) {
		ArrayList ids = list(playlist);
		if (ids.isEmpty()) {
			return;
		}
		currentPlaylist = playlist;
		currentTrack = (Integer) ids.get(0);
		playing = true;
	}

	public void playTrack(String playlist, int trackID) {
		if (list(playlist).contains(Integer.valueOf(trackID))) {
			currentPlaylist = playlist;
			currentTrack = Integer.valueOf(trackID);
			playing = true;
		}
	}

	public void playTrack(int playlistIndex, int trackID) {
		playTrack(name(playlistIndex), trackID);
	}

	public void playNext() {
		step(1);
	}

	public void playPrevious() {
		step(-1);
	}

	// Moves to the next or previous track of the current playlist, if there is one
	private void step(int direction) {
		if (currentTrack != null) {
			ArrayList ids = list(currentPlaylist);
			int i = ids.indexOf(currentTrack) + direction;
			if (i >= 0 && i < ids.size()) {
				currentTrack = (Integer) ids.get(i);
			}
		}
	}

	public int getState() {
		return playing ? 1 : 0;
	}

	public String getCurrentPlaylist() {
		return currentPlaylist;
	}

	/** The current track; its artwork, if any, is stored as ARTcurrent.jpg. */
	public Track getCurrentTrack() {
		if (currentTrack == null) {
			return null;
		}
		Song s = song(currentTrack);
		Track t = track(s);
		if (s.artwork != null) {
			t.setArtwork(store(s.artwork, Track.artworkPath + "ARTcurrent.jpg"));
		}
		return t;
	}

	//-------------------------
	// Volume
	//-------------------------

	public void mute() {
		volume = 0;
	}

	public void adjustVolume(int amount, int direction) {
		adjustVolume(volume + ((direction < 0) ? -amount : amount));
	}

	public void adjustVolume(int level) {
		volume = Math.max(0, Math.min(100, level));
	}

	public String getVolume() {
		return String.valueOf(volume);
	}

	//-------------------------
	// Artwork
	//-------------------------

	public void saveTrackArtwork(String playlist, int trackID, String artworkFile) {
		Song s = song(Integer.valueOf(trackID));
		if (s != null && list(playlist).contains(Integer.valueOf(trackID))) {
			s.artwork = read(artworkFile);
			store(s.artwork, Track.getArtworkFilenameSansExtension(s.artist, s.album) + ".jpg");
		}
	}

	public void saveAlbumArtwork(String artistName, String albumName, String artworkFile) {
		BufferedImage artwork = read(artworkFile);
		for (Iterator it = list(LIBRARY).iterator(); it.hasNext(); ) {
			Song s = song((Integer) it.next());
			if (s.artist.equals(artistName) && s.album.equals(albumName)) {
				s.artwork = artwork;
			}
		}
		String path = store(artwork, Track.getArtworkFilenameSansExtension(artistName, albumName) + ".jpg");
		Cache.setAlbumArtwork(artistName, albumName, path);
	}

	private static BufferedImage read(String artworkFile) {
		try {
			return ImageIO.read(new File(Resource.ARTWORK_DIR, artworkFile));
		}
		catch (IOException e) {
			return null;
		}
	}

	// Writes the artwork as a 200x200 JPEG; returns the path, or null when there is no artwork
	private static String store(BufferedImage artwork, String path) {
		if (artwork == null) {
			return null;
		}
		try {
			BufferedImage thumb = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = thumb.createGraphics();
			g.drawImage(artwork, 0, 0, 200, 200, null);
			g.dispose();
			new File(path).getParentFile().mkdirs();
			ImageIO.write(thumb, "jpg", new File(path));
			return path;
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static BufferedImage image(Color color) {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 200, 200);
		g.dispose();
		return image;
	}

	//-------------------------
	// Helpers
	//-------------------------

	private Song song(Integer id) {
		return (Song) songs.get(id);
	}

	// The track IDs of a playlist; an unknown playlist is empty
	private ArrayList list(String playlist) {
		ArrayList ids = (ArrayList) playlists.get(playlist);
		return (ids != null) ? ids : new ArrayList();
	}

	private ArrayList list(int playlistIndex) {
		return list(name(playlistIndex));
	}

	private String name(int playlistIndex) {
		ArrayList names = getPlaylists();
		return (playlistIndex >= 1 && playlistIndex <= names.size()) ? (String) names.get(playlistIndex - 1) : null;
	}

	private ArrayList tracks(ArrayList ids) {
		ArrayList result = new ArrayList();
		for (Iterator it = ids.iterator(); it.hasNext(); ) {
			result.add(track(song((Integer) it.next())));
		}
		return result;
	}

	private Track find(ArrayList ids, int trackID) {
		return ids.contains(Integer.valueOf(trackID)) ? track(song(Integer.valueOf(trackID))) : null;
	}

	private static Track track(Song s) {
		Track t = new Track(s.name, String.valueOf(s.id));
		t.setArtist(s.artist);
		t.setAlbum(s.album);
		t.setFullName(s.name + " | " + s.artist + " | " + s.album);
		t.setLyrics(s.lyrics);
		t.setArtworkExtension((s.artwork != null) ? ".jpg" : "");
		return t;
	}
}
