package com.obvelor.patiotunes;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.EnumVariant;
import com.jacob.com.Variant;
import com.obvelor.patiotunes.util.Build;
import com.obvelor.patiotunes.util.Resource;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * This class implements COM calls for the iTunes COM interface.
 */
public class WindowsController implements iTunes {

  /**
   * Provides singleton accessor for this class.
   *
   * @return The single instance of WindowsController
   */
  public static WindowsController instance() {
    // The instance exists from class load, but iTunesApp stays null until start() has let the COM
    // thread create it.
    return controllerInstance;
  }

  /**
   * Method for starting the iTunes interface.
   * @return boolean that indicates whether or not the COM iTunes interface is supported.
   */
  public boolean start() {
    System.setProperty("com.jacob.autogc", "true");

    // start interface thread
    iTunesThread = new ITunesThread(this);
    iTunesThread.start();

    // Polls once a second until the COM thread has tried to connect. started is set whether or not
    // that attempt succeeded, so this loop ends even when iTunes is missing.
    while (!iTunesThread.started) {
      synchronized (this) {
        try {
          wait(1000);
        } catch (InterruptedException ie) {
        }
      }
    }
    // True only when the component was created and CheckVersion returned true; any exception
    // during setup leaves it false.
    boolean initialized = iTunesThread.initialized;

    if (!initialized) {
      String msg =
              "PatioTunes requires the iTunes COM interface to be installed.\n\n"
                  + "Please verify iTune 4.7 or greater is properly installed.\n"
                  + "If you have upgraded from earlier versions, it may be neccessary\n"
                  + "to uninstall and then install the latest version of iTunes.";
      JOptionPane.showMessageDialog(null, msg, "PatioTunes", JOptionPane.INFORMATION_MESSAGE);
    }
    return initialized;
  }

  // release Active X components
  public void end() {
    // The COM thread checks quit after each 2-second sleep, so the wait below can last about that
    // long.
    iTunesThread.quit = true;
    // After this, every method that uses iTunesApp throws NullPointerException until start() runs
    // again.
    iTunesApp = null;
    ComThread.Release();

    while (!iTunesThread.finished) {
      synchronized (this) {
        try {
          wait(100);
        } catch (InterruptedException ie) {
        }
      }
    }
  }

  /**
   * Retrieves the names of all playlists.
   *
   * @return ArrayList of playlist names.
   */
  public ArrayList getPlaylists() {
    ArrayList result = new ArrayList();

    // use library source to obtain all user defined playlists
    Variant vLibrarySource = iTunesApp.getProperty("LibrarySource");

    // With no library source dispatch the result is an empty list.
    if ((vLibrarySource != null) && (vLibrarySource.getvt() == Variant.VariantDispatch)) {
      Dispatch librarySource = vLibrarySource.toDispatch();
      Variant vPlayLists = Dispatch.get(librarySource, "Playlists");

      if (vPlayLists.getvt() == Variant.VariantDispatch) {
        Dispatch playLists = vPlayLists.toDispatch();
        Variant vEnum = Dispatch.get(playLists, "_NewEnum");
        EnumVariant enu = vEnum.toEnumVariant();

        while (enu.hasMoreElements()) {
          Variant vPlayList = enu.Next();
          Dispatch playList = vPlayList.toDispatch();
          Variant vName = Dispatch.get(playList, "Name");
          result.add(vName.toString());
          playList.safeRelease();
          vPlayList.VariantClear();
        }
      }
    }
    ComThread.Release();
    return result;
  }

  /**
   * Retrieves the tracks for a given playlist.
   *
   * @param playlist - The name of the playlist.
   * @return - list of tracks for playlist.
   */
  public ArrayList getPlaylist(String playlist) {
    ArrayList result = new ArrayList();
    Variant vPlayList = getPlaylistVariant(playlist);
    // An unknown playlist gives null here, which getPlaylistTracks turns into an empty list.
    result = getPlaylistTracks(vPlayList);

    ComThread.Release();
    return result;
  }

  /**
   * Retrieves the tracks for a given playlist.
   *
   * @param playlistIndex - The index of the playlist.
   * @return list of tracks for playlist.
   */
  public ArrayList getPlaylist(int playlistIndex) {
    ArrayList result = new ArrayList();

    Variant vPlayList = getPlaylistVariant(playlistIndex);
    result = getPlaylistTracks(vPlayList);

    ComThread.Release();
    return result;
  }

  /**
   * Creates a new playlist.
   *
   * @param playlistName - The name of the playlist to create.
   */
  public void createPlaylist(String playlistName) {
    Variant vPlaylist = getPlaylistVariant(playlistName);
    Variant vName = null;

    if ((vPlaylist != null) && (vPlaylist.getvt() == Variant.VariantDispatch) && !vPlaylist.isNull()) {
      Dispatch playList = vPlaylist.toDispatch();
      vName = Dispatch.get(playList, "Name");
    }

    // vName is set only when a playlist with this name already exists, so no duplicate is created;
    // a failed lookup returns null and leads to creation.
    if (vName == null) {
      Dispatch.invoke(iTunesApp, "CreatePlaylist", Dispatch.Method, new Object[] { playlistName }, new int[1]);
    }
    ComThread.Release();
  }

  /**
   * @return a tree map of all of the tracks for the users iTunes library.
   */
  public TreeMap getArtistMap() {
    // Keys are artist ids from Cache.getID, ordered by IntegerComparator rather than by artist
    // name.
    TreeMap artistTrackMap = new TreeMap(new IntegerComparator());

    Variant vLibraryPlaylist = iTunesApp.getProperty("LibraryPlaylist");
    Dispatch libraryPlaylist = vLibraryPlaylist.toDispatch();

    Variant vTracks = Dispatch.get(libraryPlaylist, "Tracks");
    Dispatch dLibTracks = vTracks.toDispatch();

    Variant vEnum = Dispatch.get(dLibTracks, "_NewEnum");
    EnumVariant enu = vEnum.toEnumVariant();

    String lastAlbumName = "";
    while (enu.hasMoreElements()) {
      Variant vTrack = enu.Next();
      Dispatch dtrack = vTrack.toDispatch();

      Variant vArtistName = Dispatch.get(dtrack, "Artist");
      Variant vAlbumName = Dispatch.get(dtrack, "Album");
      Variant vTrackName = Dispatch.get(dtrack, "Name");
      Variant vTrackID = Dispatch.get(dtrack, "TrackID");
      String artistName = "";
      if (vArtistName != null) {
        artistName = vArtistName.toString();
      }
      String albumName = "";
      if (vAlbumName != null) {
        albumName = vAlbumName.toString();
      }
      // Only the first track of each run of consecutive tracks with the same album name is kept.
      // Example: albums A, A, B, A add tracks 1, 3 and 4. Because lastAlbumName starts as "",
      // leading tracks with no album are skipped too.
      if (albumName.equals(lastAlbumName)) {
        continue;
      }
      lastAlbumName = albumName;
      Integer artistID = Cache.getID(artistName);
      String trackID = String.valueOf(vTrackID.toInt());
      AlbumList albums;
      if (!artistTrackMap.containsKey(artistID)) {
        albums = new AlbumList(artistName);
        // put it in the map
        artistTrackMap.put(artistID, albums);
        // The start track id comes only from the first kept track of each artist.
        albums.setStartTrackID(trackID);
      }
      else {
        // get the current one
        albums = (AlbumList)artistTrackMap.get(artistID);
      }
      // see if album already exists
      Album album, tempAlbum = new Album(albumName);
      if (albums.contains(tempAlbum)) {
        // album exists - get current
        album = (Album)albums.get(albums.indexOf(tempAlbum));
      }
      else {
        // create album
        album = new Album(albumName);
        // Artwork is fetched only when the album is first seen for this artist, and an existing
        // local file is reused.
        String artworkPath = Track.getArtworkFilenameSansExtension(artistName, albumName);
        String actualArtworkPath = storeLocalTrackArtwork(dtrack, artworkPath);
        if (actualArtworkPath != null) {
          album.setArtwork(actualArtworkPath);
        }
        // add new album to the current list
        albums.add(album);
      }
      Track track = new Track(vTrackName.toString(), trackID);
      track.setAlbum(albumName);
      track.setArtist(artistName);

      // add the track to the album
      album.addTrack(track);
      album.setStartTrack(track);
    }
    ComThread.Release();
    return artistTrackMap;
  }

  /**
   * Finds the album for the given track.
   *
   * @param t - The source track.
   * @return - the new album object.
   */
  public Album getAlbumForTrack(Track t) {
    // create album
    Album album = new Album(t.getAlbum());

    Variant vLibraryPlayList = iTunesApp.getProperty("LibraryPlaylist");
    Dispatch libraryPlayList = vLibraryPlayList.toDispatch();

    // search on album name
    final int enumSearch = 3;
    Variant vType = new Variant(enumSearch);
    // Only tracks whose album equals the name exactly, case included, are added below, whatever
    // the search returns.
    Variant vTracks = Dispatch.invoke(libraryPlayList, "Search", Dispatch.Method,
                                      new Object[] {t.getAlbum(), vType},
                                      new int[1]);

    Dispatch tracks = vTracks.toDispatch();

    Variant vEnum = Dispatch.get(tracks, "_NewEnum");
    EnumVariant enu = vEnum.toEnumVariant();

    while (enu.hasMoreElements()) {
      Variant vTrack = enu.Next();
      Dispatch dtrack = vTrack.toDispatch();

      Variant vAlbumName = Dispatch.get(dtrack, "Album");
      String albumName = vAlbumName.toString();

      // find a match for album
      if (albumName.equals(t.getAlbum())) {
        Variant vArtistName = Dispatch.get(dtrack, "Artist");
        Variant vTrackName = Dispatch.get(dtrack, "Name");
        Variant vTrackID = Dispatch.get(dtrack, "TrackID");

        // create new track
        Track track = new Track(vTrackName.toString(), vTrackID.toString());
        track.setAlbum(albumName);
        track.setArtist(vArtistName.toString());

        // add the track to the album
        album.addTrack(track);
      }
    }
    ComThread.Release();
    return album;
  }

  /**
   * Plays the current track.
   */
  public void play() {
    Dispatch.call(iTunesApp, "Play");
  }

  /**
   * Pauses the current track.
   */
  public void pause() {
    Dispatch.call(iTunesApp, "Pause");
  }

  public void playPause() {
    Dispatch.call(iTunesApp, "PlayPause");
  }

  /**
   * Plays the specified playlist indicated by index.
   *
   * @param playlistIndex - the index of the playlist to play
   */
  public void playPlayList(int playlistIndex) {
    pause();
    selectPlayList(playlistIndex);
    play();
  }

  /**
   * Plays the specified playlist indicated by name.
   *
   * @param playlist - the name of the playlist to play
   */
  public void playPlayList(String playlist) {
    pause();
    selectPlayList(playlist);
    play();
  }

  /**
   * Plays the specified track in the specified playlist by name.
   *
   * @param playlist - the name of the playlist to play
   * @param track - the track to play
   */
  public void playTrack(String playlist, int track) {
    // track is an iTunes TrackID, not a position; getPlaylistTrack scans the playlist for it.
    selectPlayList(playlist);

    Variant vPlayList = getPlaylistVariant(playlist);
    if (vPlayList != null) {
      Variant vTrack = getPlaylistTrack(vPlayList, track);
      if (vTrack != null) {
        Dispatch dTrack = vTrack.toDispatch();
        Dispatch.call(dTrack, "Play");
      }
    }
    ComThread.Release();
  }

  /**
   * Plays the specified track in the specified playlist by index.
   *
   * @param playlistIndex - the index of the playlist to play
   * @param track - the track to play
   */
  public void playTrack(int playlistIndex, int track) {
    selectPlayList(playlistIndex);

    Variant vPlayList = getPlaylistVariant(playlistIndex);
    if (vPlayList != null) {
      Variant vTrack = getPlaylistTrack(vPlayList, track);

      if (vTrack != null) {
        Dispatch dTrack = vTrack.toDispatch();
        Dispatch.call(dTrack, "Play");
      }
    }
    ComThread.Release();
  }

  /**
   * Copies the specified track from the given playlist to another playlist.
   *
   * @param toPlaylist - the name of the playlist to which to copy the track.
   * @param track - the track to copy
   * @param srcPlaylist - the name of the playlist that originally contains the track.
   */
  public void copyTrackToPlaylist(String toPlaylist, int track, String srcPlaylist) {
    Variant vTrack = null;

    // A null source means the whole library playlist.
    if (srcPlaylist != null) {
      Variant vSrcPlayList = getPlaylistVariant(srcPlaylist);
      vTrack = getPlaylistTrack(vSrcPlayList, track);
    }
    else {
      // get the track from the library
      Variant vSrcPlayList = iTunesApp.getProperty("LibraryPlaylist");
      vTrack = getPlaylistTrack(vSrcPlayList, track);
    }

    if (vTrack != null) {
      Dispatch dTrack = vTrack.toDispatch();
      Variant vName = Dispatch.get(dTrack, "Name");
      if (vName != null) {
        Variant vToPlayList = getPlaylistVariant(toPlaylist);
        Dispatch toPlayList = vToPlayList.toDispatch();
        Dispatch.invoke(toPlayList, "AddTrack", Dispatch.Method, new Object[] { vTrack }, new int[1]);
      }
    }
    ComThread.Release();
  }

  /**
   * Removes the specified track from the given playlist.
   *
   * @param fromPlaylist - the name of the playlist from which to delete the track.
   * @param track - the track to delete.
   */
  public void removeTrackFromPlaylist(String fromPlaylist, int track) {
    Variant vPlayList = getPlaylistVariant(fromPlaylist);

    if (vPlayList != null) {
      Variant vTrack = getPlaylistTrack(vPlayList, track);
      if (vTrack != null) {
        Dispatch dTrack = vTrack.toDispatch();
        Dispatch.call(dTrack, "Delete");
      }
    }
    ComThread.Release();
  }

  /**
   * Removes all tracks from the given playlist.
   *
   * @param fromPlaylist - the name of the playlist from which to delete the tracks.
   */
  public void removeAllTracksFromPlaylist(String fromPlaylist) {
    Variant vPlayList = getPlaylistVariant(fromPlaylist);

    if (vPlayList != null) {
      Dispatch playList = vPlayList.toDispatch();
      Variant vTracks = Dispatch.get(playList, "Tracks");
      Dispatch tracks = vTracks.toDispatch();
      Variant vCount = Dispatch.get(tracks, "Count");
      int count = vCount.toInt();
      // Items are numbered 1 to count. Deleting from the end keeps the remaining indexes valid,
      // whereas deleting upward from 1 would shift items down and skip every other one.
      for (int i = count; i > 0; i--) {
        Variant vTrack = Dispatch.invoke(tracks, "Item", Dispatch.Get, new Object[] { new Integer(i) }, new int[1]);
        Dispatch dTrack = vTrack.toDispatch();
        Dispatch.call(dTrack, "Delete");
      }
    }
    ComThread.Release();
  }

  /**
   * Searches all tracks for a keyword.
   *
   * @param keyword - the search keyword.
   * @param fields - the search fields array.
   */
  public void search(String keyword, int[] fields) {
    // The keyword and fields are cached before any COM call, so they are kept even if the search
    // fails.
    Cache.setKeywords(keyword);
    Cache.setSearchFields(fields);

    Variant vLibraryPlayList = iTunesApp.getProperty("LibraryPlaylist");
    Dispatch libraryPlayList = vLibraryPlayList.toDispatch();

    Variant vSearchPlayList = getPlaylistVariant("PatioTunes Search");
    Dispatch searchPlayList = vSearchPlayList.toDispatch();

    // fields[i] == 1 enables search kind i: index 0 uses 2, index 1 uses 3 (album), index 2 uses
    // 5, and any later enabled index uses 0.
    for (int i = 0; i < fields.length; i++) {
      if (fields[i] == 1) {
        int enumSearch = 0;
        if (i == 0) {
          enumSearch = 2;
        }
        if (i == 1) {
          enumSearch = 3; //Album
        }
        if (i == 2) {
          enumSearch = 5;
        }
        Variant vType = new Variant(enumSearch);
        Variant vTracks = Dispatch.invoke(libraryPlayList, "Search", Dispatch.Method,
                                          new Object[] {keyword, vType},
                                          new int[1]);
        Dispatch tracks = vTracks.toDispatch();
        Variant vEnum = Dispatch.get(tracks, "_NewEnum");
        EnumVariant enu = vEnum.toEnumVariant();

        // Results are appended without clearing the search playlist, and a track matching in
        // several fields is added once per field.
        while (enu.hasMoreElements()) {
          Variant vTrack = enu.Next();
          Dispatch.invoke(searchPlayList, "AddTrack", Dispatch.Method, new Object[] { vTrack }, new int[1]);
        }
      }
    }
    selectPlayList("PatioTunes Search");
    ComThread.Release();
  }

  /**
   * Skips to next play track.
   */
  public void playNext() {
    Dispatch.call(iTunesApp, "NextTrack");
  }
  /**
   * Skips to previous play track.
   */
  public void playPrevious() {
    Dispatch.call(iTunesApp, "PreviousTrack");
  }

  /**
   * Mutes the player.
   */
  public void mute() {
    Variant vMute = new Variant(true);
    Dispatch.invoke(iTunesApp, "Mute", Dispatch.Put, new Object[] {vMute}, new int[1]);

    ComThread.Release();
  }
  /**
   * Steps volume up or down based on param value
   * @param amount - up or down step value
   * @param direction - 1 up, -1 down
   */
  public void adjustVolume(int amount, int direction) {
    int current = iTunesApp.getProperty("SoundVolume").toInt();
    Variant vVolume = new Variant(current + amount);
    // Any direction that is not negative, including 0, adds amount; the result is not clamped
    // here.
    if (direction < 0) {
      vVolume = new Variant(current - amount);
    }
    Dispatch.invoke(iTunesApp, "SoundVolume", Dispatch.Put, new Object[] {vVolume}, new int[1]);
  }
  /**
   * Sets the volume.
   * @param volume - volume level
   */
  public void adjustVolume(int volume) {
    Variant vVolume = new Variant(volume);
    Dispatch.invoke(iTunesApp, "SoundVolume", Dispatch.Put, new Object[] {vVolume}, new int[1]);
  }
  /**
   * Retrieves the current volume level.
   * @return - the volume level.
   */
  public String getVolume() {
    // "0" is returned when the property is null.
    String v = "0";
    Variant vVolume = iTunesApp.getProperty("SoundVolume");
    if (vVolume != null) {
      int volume = vVolume.toInt();
      v = String.valueOf(volume);
    }
    ComThread.Release();
    return v;
  }

  /**
   * Retrieves the current iTunes player state.
   * @return - the current iTunes player state.
   */
  public int getState() {
    int state = 0;
    // Off Windows the state is 0 and no COM property is read.
    if (Build.isWindows()) {
      Variant vPlayerState = iTunesApp.getProperty("PlayerState");
      state = vPlayerState.toInt();
    }
    ComThread.Release();

    return state;
  }

  /**
   * Retrieves the current iTunes play list .
   * @return - the current iTunes playlist.
   */
  public String getCurrentPlaylist() {
    String current = null;

    Variant vBrowserWindow = iTunesApp.getProperty("BrowserWindow");
    Dispatch browserWindow = vBrowserWindow.toDispatch();
    Variant vPlaylist = Dispatch.get(browserWindow, "SelectedPlaylist");

    // null is returned when no selected playlist name can be read.
    if (vPlaylist != null) {
      Dispatch playList = vPlaylist.toDispatch();
      Variant vName = Dispatch.get(playList, "Name");
      if (vName != null) {
        current = vName.toString();
      }
    }
    ComThread.Release();

    return current;
  }

  /**
   * Retrieves the current track specified by playlist name.
   * @param playlist - the playlist from which to get the track.
   * @param trackId - the ID of the track to return.
   * @return - the track object.
   */
  public Track getTrack(String playlist, int trackId) {
    Track track = null;

    Variant vPlayList = getPlaylistVariant(playlist);

    if (vPlayList != null) {
      Variant vTrack = getPlaylistTrack(vPlayList, trackId);
      if (vTrack != null) {
        Dispatch dTrack = vTrack.toDispatch();
        track = createTrack(dTrack);
      }
    }

    ComThread.Release();
    return track;
  }

  /**
   * Retrieves the current track specified by playlist index.
   * @param playlistIndex - the playlist from which to get the track.
   * @param trackId - the ID of the track to return.
   * @return - the track object.
   */
  public Track getTrack(int playlistIndex, int trackId) {
    Track track = null;

    Variant vPlayList = getPlaylistVariant(playlistIndex);

    if (vPlayList != null) {
      Variant vTrack = getPlaylistTrack(vPlayList, trackId);
      if (vTrack != null) {
        Dispatch dTrack = vTrack.toDispatch();
        track = createTrack(dTrack);
      }
    }

    ComThread.Release();

    return track;
  }

  /**
   * Sets the lyrics for the specified track.
   * @param playlistIndex - the iTunes playlist index.
   * @param track - the track ID to update.
   * @param lyrics - the lyrics text.
   */
  public void setTrackLyrics(int playlistIndex, int track, String lyrics) {
    Variant vPlayList = getPlaylistVariant(playlistIndex);
    if (vPlayList != null) {
      setTrackLyrics(vPlayList, track, lyrics);
    }
    ComThread.Release();
  }

  /**
   * Sets the lyrics for the specified track.
   * @param playlist - the iTunes playlist.
   * @param track - the track ID to update.
   * @param lyrics - the lyrics text.
   */
  public void setTrackLyrics(String playlist, int track, String lyrics) {
    Variant vPlayList = getPlaylistVariant(playlist);
    if (vPlayList != null) {
      setTrackLyrics(vPlayList, track, lyrics);
    }
    ComThread.Release();
  }

  /**
   * Private method for setting lyrics.
   * @param vPlayList - the iTunes playlist variant.
   * @param track - the track ID to update.
   * @param lyrics - the lyrics text.
   */
  private void setTrackLyrics(Variant vPlayList, int track, String lyrics) {
    if (vPlayList != null) {
      Variant vTrack = getPlaylistTrack(vPlayList, track);
      if (vTrack != null) {
        Dispatch dTrack = vTrack.toDispatch();
        // Any failure to write the lyrics is ignored, so the caller gets no sign of it.
        try {
          Dispatch.invoke(dTrack, "Lyrics", Dispatch.Put, new Object[] {lyrics}, new int[1]);
        }
        catch (Exception e) {
        }
      }
    }
  }

  /**
   * Private method for creating track instance.
   * @param dtrack - the track dispatch object.
   * @return - the created track instance.
   */
  private Track createTrack(Dispatch dtrack) {
    Track track = null;
    Variant vTrackID = Dispatch.get(dtrack, "TrackID");
    // The result is null only when TrackID cannot be read.
    if (vTrackID != null) {
      Variant vArtistName = Dispatch.get(dtrack, "Artist");
      Variant vAlbumName = Dispatch.get(dtrack, "Album");
      Variant vTrackName = Dispatch.get(dtrack, "Name");
      track = new Track(vTrackName.toString(), String.valueOf(vTrackID.toInt()));
      track.setAlbum(vAlbumName.toString());
      track.setArtist(vArtistName.toString());
      // name
      track.setFullName(vTrackName.toString() + " | " + vArtistName.toString() + " | " + vAlbumName.toString());
      String artworkPath =
          Track.artworkPath + Constants.LYRIC_TRACK_ARTWORK_NAME;
      // current=true, so this shared file is rewritten on every call.
      String actualArtworkPath = storeLocalCurrentTrackArtwork(dtrack, artworkPath);
      if (actualArtworkPath != null) {
        track.setArtwork(actualArtworkPath);
      }
      try {
        // Lyrics stay null when they are empty or when reading them fails.
        Variant vLyrics = Dispatch.get(dtrack, "Lyrics");
        if (vLyrics != null && !vLyrics.toString().equals("")) {
          track.setLyrics(vLyrics.toString());
        }
      }
      catch (Exception e) {
      }
    }
    return track;
  }

  /**
   * Retrieves the current track.
   * @return - the iTunes current track.
   */
  public Track getCurrentTrack() {
    Track track = null;

    Variant vCurrentTrack = iTunesApp.getProperty("CurrentTrack");

    if (vCurrentTrack != null) {
      Dispatch dtrack = vCurrentTrack.toDispatch();
      track = createTrack(dtrack);
      if (track != null) {
        // createTrack has already saved artwork under the lyric name; this second save replaces
        // that path only when it succeeds.
        String artworkPath =
            Track.artworkPath + Constants.CURRENT_TRACK_ARTWORK_NAME;
        String actualArtworkPath = storeLocalCurrentTrackArtwork(dtrack, artworkPath);
        if (actualArtworkPath != null) {
          track.setArtwork(actualArtworkPath);
        }
      }
    }
    ComThread.Release();
    return track;
  }

  /**
   * Saves the specified artwork file for the given track.
   * @param playlist - the playlist holding the album.
   * @param track - the track for which to change the artwork.
   * @param artworkFile - the artwork file name.
   */
  public void saveTrackArtwork(String playlist, int track, String artworkFile) {
    String path =
        Resource.ARTWORK_DIR + Resource.SEPARATOR + artworkFile;

    Variant vPlayList = getPlaylistVariant(playlist);
    // A missing playlist or track id leaves dTrack null, so only the release below runs.
    Variant vTrack = getPlaylistTrack(vPlayList, track);
    Dispatch dTrack = (vTrack != null) ? vTrack.toDispatch() : null;
    if (dTrack != null) {
      // iTunes receives the file before the local copy is taken. storeLocalTrackArtwork keeps an
      // existing local file with the same name.
      Dispatch.invoke(dTrack, "AddArtworkFromFile", Dispatch.Method, new Object[] {path}, new int[1]);
      Variant vArtistName = Dispatch.get(dTrack, "Artist");
      Variant vAlbumName = Dispatch.get(dTrack, "Album");
      String localPath =
          Track.getArtworkFilenameSansExtension(vArtistName.toString(),
                                                vAlbumName.toString());

      storeLocalTrackArtwork(dTrack, localPath);
    }
    ComThread.Release();
  }

  /**
   * Saves the specified artwork file for the given album.
   * @param artist - the artist name for the album.
   * @param albumName - the album name for which to change the artwork.
   * @param artworkFile - the artwork file name.
   */
  public void saveAlbumArtwork(String artist, String albumName, String artworkFile) {
    String path =
        Resource.ARTWORK_DIR + Resource.SEPARATOR + artworkFile;
    // The thread applies the artwork in the background, while the cache entry below is set at
    // once, always with a ".jpg" name.
    SaveArtworkThread saveThread = new SaveArtworkThread(this, artist, albumName, path);
    saveThread.start();
    Cache.setAlbumArtwork(artist,
                          albumName,
                          Track.getArtworkFilenameSansExtension(artist, albumName) + ".jpg");
  }

  /**
   * Nested class representing an interface thread for iTunes.
   */
  private static class ITunesThread
      extends Thread {
    public boolean quit;
    public boolean initialized;
    public boolean started;
    public boolean finished;
    private final WindowsController owner;

    private ITunesThread(WindowsController controller) {
      owner = controller;
      quit = false;
      initialized = false;
      started = false;
      finished = false;
    }

    public void run() {
      // COM is initialized on this thread before the component is created here and used from other
      // threads.
      com.jacob.com.ComThread.InitMTA(true);
      try {
        owner.iTunesApp = new ActiveXComponent("iTunes.Application");
        if (owner.iTunesApp != null) {
          // get version info
          ActiveXComponent iTunesApp = owner.iTunesApp;
          Variant vCompatible = Dispatch.invoke(iTunesApp, "CheckVersion", Dispatch.Method, new Object[] { new Integer(1), new Integer(2) }, new int[1]);

          boolean compatible = vCompatible.toBoolean();
          if (compatible) {
            initialized = true;
          }
        }
      }
      catch (Exception x) {
      }
      // Set even after a failed attempt, so start() stops waiting.
      started = true;

      // thread loop
      while (!quit) {
        try {
          // The thread only holds COM open until end() sets quit.
          sleep(2000);
        }
        catch (InterruptedException ex) {
        }
      }
      com.jacob.com.ComThread.Release();
      // end() polls this flag before returning.
      finished = true;

      System.out.println("ITunesThread has finished");
    }
  }

  /**
   * Nested class representing an artwork save thread.
   */
  private static class SaveArtworkThread
      extends Thread {

    public String artist;
    public String album;
    public String artworkFile;
    private final WindowsController owner;

    public SaveArtworkThread(WindowsController controller, String wArtist, String wAlbum, String wArtworkFile) {
      owner = controller;
      artist = wArtist;
      album = wAlbum;
      artworkFile = wArtworkFile;
    }

    public void run() {
      // search for tracks with same album
      Variant vLibraryPlayList = owner.iTunesApp.getProperty("LibraryPlaylist");
      Dispatch libraryPlayList = vLibraryPlayList.toDispatch();

      final int enumSearch = 3;
      Variant vType = new Variant(enumSearch);
      // No artist filter is applied to the search results; artist is used only for the local file
      // name.
      Variant vTracks = Dispatch.invoke(libraryPlayList, "Search", Dispatch.Method,
                                        new Object[] {album, vType},
                                        new int[1]);

      if (vTracks != null && vTracks.getvt() == Variant.VariantDispatch) {
        Dispatch tracks = vTracks.toDispatch();
        Variant vEnum = Dispatch.get(tracks, "_NewEnum");
        EnumVariant enu = vEnum.toEnumVariant();

        int count = 0;
        while (enu.hasMoreElements()) {
          // count includes every result, so the local copy is stored only when the very first
          // result had no artwork.
          count++;
          Variant vTrack = enu.Next();
          Dispatch dTrack = vTrack.toDispatch();
          if (dTrack != null) {
            Variant vArtworkColl = Dispatch.get(dTrack, "Artwork");
            if (vArtworkColl != null && vArtworkColl.getvt() == Variant.VariantDispatch) {
              Dispatch artworkColl = vArtworkColl.toDispatch();
              Variant artCount = Dispatch.get(artworkColl, "Count");
              // Tracks that already have artwork are left unchanged.
              if (artCount.toInt() == 0) {
                // add artwork
                Dispatch.invoke(dTrack, "AddArtworkFromFile", Dispatch.Method, new Object[] {artworkFile}, new int[1]);
                // store a local copy from the first found track only
                if (count == 1) {
                  String localPath =
                      Track.getArtworkFilenameSansExtension(artist, album);

                  owner.storeLocalTrackArtwork(dTrack, localPath);
                }
              }
            }
          }
        }
      }
      ComThread.Release();
    }
  }
  static WindowsController controllerInstance = new WindowsController();
  private ITunesThread iTunesThread;
  ActiveXComponent iTunesApp = null;

  protected WindowsController() {
  }

  /**
   * Private method to return a Variant instance for a specified playlist index
   * @param playlistIndex - the int iTunes playlist index
   * @return - Variant holding the playlist
   */
  private Variant getPlaylistVariant(int playlistIndex) {
    Variant vLibrarySource = iTunesApp.getProperty("LibrarySource");

    Dispatch librarySource = vLibrarySource.toDispatch();
    Variant vPlayLists = Dispatch.get(librarySource, "Playlists");
    Dispatch playLists = vPlayLists.toDispatch();
    Variant index = new Variant(playlistIndex);
    try {
      // A failed Item lookup returns null instead of throwing.
      Variant vPlayList = Dispatch.invoke(playLists, "Item", Dispatch.Get, new Object[] { index }, new int[1]);
      return vPlayList;
    }
    catch (ComFailException e) {
      return null;
    }
  }

  /**
   * Private method to return a Variant instance for a specified playlist name
   * @param playlist - the String name of the playlist
   * @return - Variant holding the playlist
   */
  private Variant getPlaylistVariant(String playlist) {
    Variant vLibrarySource = iTunesApp.getProperty("LibrarySource");

    Dispatch librarySource = vLibrarySource.toDispatch();
    Variant vPlayLists = Dispatch.get(librarySource, "Playlists");
    Dispatch playLists = vPlayLists.toDispatch();
    try {
      String name = playlist;
      if (name == null) {
        // A null name selects the playlist named "Library".
        name = "Library";
      }
      Variant vPlayList = Dispatch.invoke(playLists, "ItemByName", Dispatch.Get, new Object[] { name }, new int[1]);
      return vPlayList;
    }
    catch (ComFailException e) {
      return null;
    }
  }

  /**
   * Private method to return a Variant instance for a specified track in a playlist.
   * @param vPlayList - Variant instance of the playlist from which to get the track
   * @param track - the int ID of the track to get
   * @return - Variant holding the track
   */
  private Variant getPlaylistTrack(Variant vPlayList, int track) {
    Variant vTrack = null;
    if ((vPlayList != null) && (vPlayList.getvt() == Variant.VariantDispatch)) {
      Dispatch playList = vPlayList.toDispatch();
      Variant vTracks = Dispatch.get(playList, "Tracks");
      if (vTracks != null) {
        Dispatch tracks = vTracks.toDispatch();
        Variant vEnum = Dispatch.get(tracks, "_NewEnum");
        EnumVariant enu = vEnum.toEnumVariant();

        while (enu.hasMoreElements()) {
          Variant vInnerTrack = enu.Next();
          Dispatch dtrack = vInnerTrack.toDispatch();
          Variant vTrackName = Dispatch.get(dtrack, "Name");
          String name = vTrackName.toString();
          Variant vTrackID = Dispatch.get(dtrack, "TrackID");
          int trackId = vTrackID.toInt();

          // Tracks are matched by TrackID. Name and TrackID are read over COM for each track until
          // a match, so the cost grows with playlist size; null means no match.
          if (trackId == track) {
            vTrack = vInnerTrack;
            break;
          }
        }
      }
    }
    return vTrack;
  }

  /**
   * Private method to return a List instances for a specified Variant playlist.
   * @param vPlayList - Variant instance of the playlist
   * @return - the ArrayList holding the tracks
   */
  private ArrayList getPlaylistTracks(Variant vPlayList) {
    ArrayList result = new ArrayList();

    // A null or non-dispatch playlist gives an empty list.
    if ((vPlayList != null) && (vPlayList.getvt() == Variant.VariantDispatch)) {
      Dispatch playList = vPlayList.toDispatch();
      Variant vTracks = Dispatch.get(playList, "Tracks");
      if (vTracks != null) {
        Dispatch tracks = vTracks.toDispatch();
        Variant vEnum = Dispatch.get(tracks, "_NewEnum");
        EnumVariant enu = vEnum.toEnumVariant();

        while (enu.hasMoreElements()) {
          Variant vTrack = enu.Next();
          Dispatch dtrack = vTrack.toDispatch();

          Variant vArtistName = Dispatch.get(dtrack, "Artist");
          Variant vAlbumName = Dispatch.get(dtrack, "Album");
          Variant vTrackName = Dispatch.get(dtrack, "Name");
          Variant vTrackID = Dispatch.get(dtrack, "TrackID");

          Track track = new Track(vTrackName.toString(), String.valueOf(vTrackID.toInt()));
          track.setAlbum(vAlbumName.toString());
          track.setArtist(vArtistName.toString());
          track.setFullName(vTrackName.toString() + " | " + vArtistName.toString() + " | " + vAlbumName.toString());
          result.add(track);
        }
      }
    }
    return result;
  }

  /**
   * Private method to select a playlist by index for a specified Variant playlist.
   * @param playlistIndex - the integer index of the playlist.
   */
  private void selectPlayList(int playlistIndex) {
    Variant vPlayList = getPlaylistVariant(playlistIndex);
    Variant vBrowserWindow = iTunesApp.getProperty("BrowserWindow");
    Dispatch browserWindow = vBrowserWindow.toDispatch();
    // An unknown playlist leaves the current selection unchanged.
    if (vPlayList != null) {
      Dispatch.put(browserWindow, "SelectedPlaylist", vPlayList);
    }
    ComThread.Release();
  }
  /**
   * Private method to select a playlist by name for a specified Variant playlist.
   * @param playlist - the String name of the playlist.
   */
  private void selectPlayList(String playlist) {
    Variant vPlayList = getPlaylistVariant(playlist);
    Variant vBrowserWindow = iTunesApp.getProperty("BrowserWindow");
    Dispatch browserWindow = vBrowserWindow.toDispatch();
    if (vPlayList != null) {
      Dispatch.put(browserWindow, "SelectedPlaylist", vPlayList);
    }
    ComThread.Release();
  }

  // always re-saves the artwork
  private String storeLocalCurrentTrackArtwork(Dispatch dtrack, String path) {
    // current=true overwrites any existing file at the path.
    return storeLocalTrackArtwork(dtrack, path, true);
  }

  // reuses an already saved artwork file
  private String storeLocalTrackArtwork(Dispatch dtrack, String path) {
    // current=false keeps a file already at the path and still returns that path.
    return storeLocalTrackArtwork(dtrack, path, false);
  }

  // saves the track artwork to path (extension chosen by format) as a 200x200 jpg
  private String storeLocalTrackArtwork(Dispatch dtrack, String path, boolean current) {
    // Stays null when the track has no artwork or every save fails.
    String filePath = null;
    String pathSansExtension = path;
    Variant vArtworkColl = Dispatch.get(dtrack, "Artwork");
    if (vArtworkColl != null && vArtworkColl.getvt() == Variant.VariantDispatch) {
      Dispatch artworkColl = vArtworkColl.toDispatch();
      if (artworkColl != null) {
        Variant vEnum = Dispatch.get(artworkColl, "_NewEnum");
        EnumVariant enu = vEnum.toEnumVariant();

        while (enu.hasMoreElements()) {
          Variant vArtwork = enu.Next();
          Dispatch artwork = vArtwork.toDispatch();

          // choose right extension
          path = pathSansExtension;
          Variant vFormat = Dispatch.get(artwork, "Format");
          int format = vFormat.toInt();
          // Formats 1, 2 and 3 pick .jpg, .png and .bmp; any other format leaves the path without
          // an extension.
          if (format == 1) {
            path = path.concat(".jpg");
          }
          else if (format == 2) {
            path = path.concat(".png");
          }
          else if (format == 3) {
            path = path.concat(".bmp");
          }
          // save artwork
          try {
            File artworkFile = new File(path);
            // The check uses the full path with extension, so a file saved in another format does
            // not count.
            if (!artworkFile.exists() || current) {
              // save artwork and resize to 200x200
              Dispatch.invoke(artwork, "SaveArtworkToFile", Dispatch.Method, new Object[] {path}, new int[1]);
              // A failed resize is ignored and leaves the file iTunes wrote.
              try {
                // The saved image is read back and overwritten in place with a 200x200 RGB JPEG
                // encoding, whatever the extension. Aspect ratio is not kept, so 600x400 is
                // stretched to 200x200.
                BufferedImage in = javax.imageio.ImageIO.read(artworkFile);
                BufferedImage thumbImage =
                    new BufferedImage(200,
                                      200,
                                      BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics2D = thumbImage.createGraphics();
                graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                graphics2D.drawImage(in, 0, 0, 200, 200, null);
                // jpg output
                ImageIO.write(thumbImage, "jpg", artworkFile);
              }
              catch (Exception e) {
              }
            }
            // Set even when the resize failed; only a failed COM save leaves it unchanged. With
            // several artworks, the last one saved decides the returned path.
            filePath = path;
          }
          catch (ComFailException e) {
          }
        }
      }
    }
    return filePath;
  }
}
