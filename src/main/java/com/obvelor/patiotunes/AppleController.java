package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.Resource;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * This handles all the interaction with iTunes as the music controller.
 */
public class AppleController implements iTunes {
    /**
     * Returns the single instance created when the class loads.
     */
    public static AppleController instance() {
        return controllerInstance;
    }

    /**
     * Nothing to start when driving iTunes through AppleScript; always succeeds.
     */
    @Override
    public boolean start() {
        return true;
    }

    /**
     * Nothing to shut down when driving iTunes through AppleScript.
     */
    @Override
    public void end() {
    }

    /**
     * Write the artwork back to a track in iTunes through AppleScript and, when iTunes
     * reports a different image format than the supplied file, store a local copy of the
     * artwork with the reported extension.
     * @param playlist The name of the playlist to update
     * @param trackID  The ID of the track to set the artwork in
     * @param artworkFile  The image file name in the local image folder
     */
    @Override
    public void saveTrackArtwork(String playlist, int trackID, String artworkFile) {
        // Image Events converts the cached image to PICT, and iTunes reads it from byte 513, which
        // skips the 512-byte PICT header. Every call writes the same temporary.pict, so calls must
        // not overlap. The script returns ".jpg", ".png" or "" for the format iTunes stored.
        String script
                = "set jpegFilename to ((path to home folder) as string) & \".obvelor:ptimages:"
                + quote(artworkFile) + "\" \n"
                + "set tempFilename to ((path to home folder) as string) & \".obvelor:ptimages:temporary.pict\" \n"
                + "tell application \"Image Events\" \n"
                + "  set myImage to open jpegFilename \n"
                + "  save myImage as PICT in (file tempFilename) \n"
                + "  close myImage \n"
                + "end tell \n"
                + "tell application \"iTunes\" \n"
                + "  try \n"
                + "    set a_track to item 1 of (tracks of playlist \"" + quote(playlist) + "\" whose database ID = "
                + trackID + ")\n"
                + "    set myArt to read (file tempFilename) from 513 as picture \n"
                + "    set data of artwork 1 of (a_track) to myArt \n"
                + "    set theArt to artwork 1 of a_track \n"
                + "    set imageFormat to (format of theArt) as string \n"
                + "    if imageFormat contains \"JPEG\" then \n"
                + "       set extension to \".jpg\" \n"
                + "    else if imageFormat contains \"PNG\" then \n"
                + "       set extension to \".png\" \n"
                + "    else \n"
                + "       set extension to \"\" \n"
                + "    end if \n"
                + "    return extension\n"
                + "  end try \n"
                + "end tell";

        // When iTunes reports neither JPEG nor PNG the result is "". Every string ends with "", so
        // in that case no local copy is made.
        String resultingExtension = AppleScript.execute(script);

        // Compare values of resultingExtension and artworkFile to see if different file type retrieved
        if (!artworkFile.endsWith(resultingExtension)) {
            // Store the local artwork copy under the extension iTunes reports
            Track t = getTrack(playlist, trackID);
            // The copy is named after the track's artist and album, not the track, so it serves
            // the whole album.
            String artworkPath = Track.getArtworkFilenameSansExtension(t.getArtist(), t.getAlbum());
            // Passing false keeps a file already at that path instead of extracting it again.
            storeLocalTrackArtwork(t, (artworkPath + resultingExtension), false);
        }
    }

    /**
     * Save the album and track artwork back to iTunes and the local image cache.
     * @param artistName the artist of the album
     * @param albumName the name of the album
     * @param artworkFile the image file name in the local image folder
     */
    @Override
    public void saveAlbumArtwork(String artistName, String albumName, String artworkFile) {
        // The artist must already be in the cache map. The first album whose name is exactly equal
        // supplies the track that identifies the album in iTunes.
        AlbumList albums = (AlbumList) Cache.getArtistMap().get(Cache.getID(artistName));
        Iterator it = albums.getAlbums();
        Album a = null;
        Track t = null;
        // Get a track and album for the supplied artist and album names
        while (it.hasNext()) {
            a = (Album) it.next();
            if (a.getName().equals(albumName)) {
                t = a.getTrack(0);
                break;
            }
        }
        // With no matching album, nothing is written to iTunes or to the cache.
        if (t != null) {
            String resultingExtension = "";
            // The artwork is set on every library track that shares the artist and album of that
            // track, not just on the one track.
            String script
                    = "set jpegFilename to ((path to home folder) as string) & \".obvelor:ptimages:"
                    + quote(artworkFile) + "\" \n"
                    + "set tempFilename to ((path to home folder) as string) & \".obvelor:ptimages:temporary.pict\" \n"
                    + "tell application \"Image Events\" \n"
                    + "  set myImage to open jpegFilename \n"
                    + "  save myImage as PICT in (file tempFilename) \n"
                    + "  close myImage \n"
                    + "end tell \n"
                    + "tell application \"iTunes\" \n"
                    + "  try \n"
                    + "    set myArt to read (file tempFilename) from 513 as picture \n"
                    + "    set a_track to item 1 of (tracks of playlist 1 whose database ID = " + t.getID() + ")\n"
                    + "    set theArtist to artist of a_track \n"
                    + "    set theAlbum to album of a_track \n"
                    + "    set theseTracks to (every track of playlist 1 whose (artist is theArtist and album is theAlbum)) \n"
                    + "    repeat with i from 1 to count of theseTracks \n"
                    + "        tell item i of theseTracks \n"
                    + "            set data of artwork 1 to myArt \n"
                    + "        end tell \n"
                    + "    end repeat \n"
                    + "    set extension to \"\" \n"
                    + "    set theArt to artwork 1 of a_track \n"
                    + "    set imageFormat to (format of theArt) as string \n"
                    + "    if imageFormat contains \"JPEG\" then \n"
                    + "       set extension to \".jpg\" \n"
                    + "    else if imageFormat contains \"PNG\" then \n"
                    + "       set extension to \".png\" \n"
                    + "    end if \n"
                    + "    return extension\n"
                    + "  end try \n"
                    + "end tell";

            resultingExtension = AppleScript.execute(script);
            // Cache the artwork locally under the extension iTunes reports
            String artworkPath = Track.getArtworkFilenameSansExtension(artistName, albumName);
            // The album's artwork path changes only when a local copy exists or could be
            // extracted.
            String actualArtworkPath = storeLocalTrackArtwork(t, (artworkPath + resultingExtension), false);
            if (actualArtworkPath != null) {
                a.setArtwork(actualArtworkPath);
            }
        }
    }

    /**
     * Return a track represented by this playlist track ID.
     * @param playlist the name of the playlist
     * @param trackID  the ID of the track
     * @return The track found in the playlist.
     */
    @Override
    public Track getTrack(String playlist, int trackID) {
        Track track = null;
        // The extension field is always sent empty, so tracks from here carry no artwork
        // extension. Lyrics come last so that they may contain "|".
        String script = "tell application \"iTunes\"\n"
                + "  set a_track to item 1 of (tracks of playlist \"" + quote(playlist) + "\" whose database ID = "
                + trackID + ")\n"
                + "  set a_artist to artist of a_track \n"
                + "  set a_album to album of a_track \n"
                + "  set a_name to name of a_track \n"
                + "  set a_ID to database ID of a_track \n"
                + "  set a_extension to \"\" \n"
                + "  set a_lyrics to lyrics of a_track \n"
                + "  set combo to a_artist & \"|\" & a_album & \"|\" & a_name & \"|\" & a_ID & \"|\" & a_extension & \"|\" & a_lyrics \n"
                + "return combo\n"
                + "end tell";
        String trackString = AppleScript.execute(script);
        if (trackString != null && trackString.length() > 0) {
            track = parseTrackString(trackString);
        }
        return track;
    }

    /**
     * Return a track represented by this playlist track ID.
     * @param playlistIndex the index of the playlist
     * @param trackID  the ID of the track
     * @return The track found in the playlist.
     */
    @Override
    public Track getTrack(int playlistIndex, int trackID) {
        Track track = null;
        // Same as the named variant, but the playlist is addressed by its index.
        String script = "tell application \"iTunes\"\n"
                + "  set a_track to item 1 of (tracks of playlist " + playlistIndex + " whose database ID = "
                + trackID + ")\n"
                + "  set a_artist to artist of a_track \n"
                + "  set a_album to album of a_track \n"
                + "  set a_name to name of a_track \n"
                + "  set a_ID to database ID of a_track \n"
                + "  set a_extension to \"\" \n"
                + "  set a_lyrics to lyrics of a_track \n"
                + "  set combo to a_artist & \"|\" & a_album & \"|\" & a_name & \"|\" & a_ID & \"|\" & a_extension & \"|\" & a_lyrics \n"
                + "return combo\n"
                + "end tell";
        String trackString = AppleScript.execute(script);
        if (trackString != null && trackString.length() > 0) {
            track = parseTrackString(trackString);
        }
        return track;
    }

    /**
     * Return a track from a serialized track string of the form
     * artist|album|name|ID|extension[|lyrics].
     * @param trackString the serialized track
     * @return the parsed track, or null for a null or empty string
     */
    private Track parseTrackString(String trackString) {
        if (trackString == null || trackString.length() == 0) {
            return null;
        }
        // The string needs at least four delimiters, and the first four fields must not contain
        // "|". Everything after the fifth delimiter is the lyrics, pipes included. Example:
        // "A|B|C|42|.jpg" gives ID "42", extension ".jpg" and null lyrics, while "A|B|C|42||x|y"
        // gives an empty extension and lyrics "x|y".
        String sDelim = "|";
        String artistName, albumName, trackName, trackID, extension, lyric = null;
        int albumD, trackD, idD, extensionD, lyricD = -1;
        albumD = trackString.indexOf(sDelim);
        trackD = trackString.indexOf(sDelim, (albumD + 1));
        idD = trackString.indexOf(sDelim, (trackD + 1));
        extensionD = trackString.indexOf(sDelim, (idD + 1));
        if (trackString.length() > extensionD) {
            lyricD = trackString.indexOf(sDelim, (extensionD + 1));
        }
        artistName = trackString.substring(0, albumD);
        albumName = trackString.substring((albumD + 1), trackD);
        trackName = trackString.substring((trackD + 1), idD);
        trackID = trackString.substring((idD + 1), extensionD);
        if (lyricD > -1) {
            extension = trackString.substring((extensionD + 1), lyricD);
            lyric = trackString.substring((lyricD + 1));
        } else {
            extension = trackString.substring((extensionD + 1));
        }
        Track track = new Track(trackName, trackID);
        track.setAlbum(albumName);
        track.setArtist(artistName);
        // Example: name "Song", artist "Band" and album "LP" give "Song | Band | LP".
        track.setFullName(trackName + " | " + artistName + " | " + albumName);
        track.setArtworkExtension(extension);
        track.setLyrics(lyric);
        return track;
    }

    /**
     * Set track lyric for playlist index and track number. Does nothing.
     */
    @Override
    public void setTrackLyrics(int playlistIndex, int track, String lyrics) {
    }

    /**
     * Set track lyrics for playlist name and track number. Does nothing.
     */
    @Override
    public void setTrackLyrics(String playlist, int track, String lyrics) {
    }

    /**
     * Return the List of playlist names.
     */
    @Override
    public ArrayList getPlaylists() {
        ArrayList result = new ArrayList();
        // Each name is wrapped in "[[" and "]]" so it can be cut out of the reply whatever
        // separators the list uses. A name containing "]]" ends at that point.
        String script = "tell application \"iTunes\"\n"
                + "set bigList to {}\n"
                + "set bigListRef to a reference to bigList\n"
                + "set numItems to count of playlists of container of view of front window\n"
                + "repeat with idx from 1 to numItems\n"
                + "  set nameDetail to name of playlist idx of container of view of front window\n"
                + "  set combo to \"[[\" & nameDetail & \"]]\"\n"
                + "  copy combo to the end of bigListRef\n"
                + "end\n"
                + "return bigList\n"
                + "end tell";
        String list = AppleScript.execute(script);
        StringBuffer sb = new StringBuffer(list);
        int i = 0;
        int where = 0;
        int whereEnd = 0;
        String item = null;
        String p1Delim = "[[";
        String p2Delim = "]]";
        // Each pass resumes the search at the previous "]]". The loop ends when no further "[[" is
        // found, and an empty reply never enters it.
        while (where > -1 && where < sb.length()) {
            where = sb.indexOf(p1Delim, i);
            if (where > -1) {
                whereEnd = sb.indexOf(p2Delim, where);
                item = sb.substring((where + 2), whereEnd);
                if (item != null) {
                    result.add(item);
                }
            }
            i = whereEnd;
        }
        return result;
    }

    /**
     * Acquire all tracks of the named playlist.
     */
    @Override
    public ArrayList getPlaylist(String playlist) {
        PatioTunesServer.getMaxVisiblePlayListTracks();
        ArrayList result = new ArrayList();
        // Returns every track of the named playlist. Each entry's extension field is empty.
        String script = "tell application \"iTunes\"\n"
                + "set bigList to {}\n"
                + "set bigListRef to a reference to bigList\n"
                + "set numItems to count of tracks of playlist \"" + quote(playlist) + "\" \n"
                + "set n to 1 \n"
                + "repeat with idx from n to numItems\n"
                + "  set a_track to track idx of playlist \"" + quote(playlist) + "\" \n"
                + "  set a_artist to artist of a_track \n"
                + "  set a_album to album of a_track \n"
                + "  set a_name to name of a_track \n"
                + "  set a_ID to database ID of a_track \n"
                + "  set a_extension to \"\" \n"
                + "  set a_lyrics to lyrics of a_track \n"
                + "  set combo to \"[[\" & a_artist & \"|\" & a_album & \"|\" & a_name & \"|\" & a_ID & \"|\" & a_extension & \"|\" & a_lyrics & \"]]\"\n"
                + "  copy combo to the end of bigListRef\n"
                + "end\n"
                + "return bigList\n"
                + "end tell";

        String list = AppleScript.execute(script);
        StringBuffer sb = new StringBuffer(list);
        int i = 0;
        int where = 0;
        int whereEnd = 0;
        String item = null;
        String p1Delim = "[[";
        String p2Delim = "]]";
        while (where > -1 && where < sb.length()) {
            where = sb.indexOf(p1Delim, i);
            if (where > -1) {
                whereEnd = sb.indexOf(p2Delim, where);
                item = sb.substring((where + 2), whereEnd);
                if (item != null) {
                    result.add(parseTrackString(item));
                }
            }
            i = whereEnd;
        }
        return result;
    }

    /**
     * Acquire up to the maximum number of visible tracks from the selected playlist,
     * ending at or after the current track.
     */
    @Override
    public ArrayList getPlaylist(int playlistIndex) {
        int max = PatioTunesServer.getMaxVisiblePlayListTracks();
        ArrayList result = new ArrayList();
        // The script picks a window of at most max tracks. It starts at the current track, or ends
        // at the last track when fewer than max tracks remain. Example with max 10 and 50 tracks:
        // current track 20 gives tracks 20 to 29, and current track 45 gives tracks 41 to 50. A
        // playlist shorter than max starts at track 1. The if and its set share one line, so no
        // "end if" is needed.
        String script = "tell application \"iTunes\"\n"
                + "set bigList to {}\n"
                + "set bigListRef to a reference to bigList\n"
                + "set numItems to count of tracks of playlist " + playlistIndex + "\n"
                + "set n to 1 \n"
                + "set currentTrackID to database ID of current track \n"
                + "set n to index of some track of playlist " + playlistIndex + "  whose database ID is currentTrackID \n"
                + "if n is less than 1 then set n to 1 \n"
                + "if (numItems-n) is greater than " + (max - 1) + " then "
                + "   set numItems to (n+" + (max - 1) + ") \n"
                + "set n to (numItems-" + (max - 1) + ") \n"
                + "if n is less than 1 then set n to 1 \n"
                + "repeat with idx from n to numItems\n"
                + "  set a_track to track idx of playlist " + playlistIndex + " \n"
                + "  set a_artist to artist of a_track \n"
                + "  set a_album to album of a_track \n"
                + "  set a_name to name of a_track \n"
                + "  set a_ID to database ID of a_track \n"
                + "  set a_extension to \"\" \n"
                + "  set a_lyrics to lyrics of a_track \n"
                + "  set combo to \"[[\" & a_artist & \"|\" & a_album & \"|\" & a_name & \"|\" & a_ID & \"|\" & a_extension & \"|\" & a_lyrics & \"]]\"\n"
                + "  copy combo to the end of bigListRef\n"
                + "end\n"
                + "return bigList\n"
                + "end tell";

        String list = AppleScript.execute(script);
        StringBuffer sb = new StringBuffer(list);
        int i = 0;
        int where = 0;
        int whereEnd = 0;
        String item = null;
        String p1Delim = "[[";
        String p2Delim = "]]";
        while (where > -1 && where < sb.length()) {
            where = sb.indexOf(p1Delim, i);
            if (where > -1) {
                whereEnd = sb.indexOf(p2Delim, where);
                item = sb.substring((where + 2), whereEnd);
                if (item != null) {
                    result.add(parseTrackString(item));
                }
            }
            i = whereEnd;
        }
        return result;
    }

    /**
     * Create a user playlist with this name if none exists yet.
     * @param playlistName the name of the playlist
     */
    @Override
    public void createPlaylist(String playlistName) {
        // The existence check makes repeated calls harmless. The name is matched across all
        // playlists, not only user playlists.
        String script = "tell application \"iTunes\"\n"
                + "if not (exists (some playlist whose name is \"" + quote(playlistName) + "\")) then\n"
                + "make new user playlist with properties {name:\"" + quote(playlistName) + "\"}\n"
                + "end if\n"
                + "end tell";
        AppleScript.execute(script);
    }

    /** Build the map of artist IDs to album lists by walking every track of the library. */
    @Override
    public TreeMap getArtistMap() {
        TreeMap artistTrackMap = new TreeMap();
        // An entry is emitted only when a track's album differs from the previous track's album.
        // So only the first track of each consecutive run of one album is reported, and albums
        // built here hold one track per run. Errors reading artwork are caught, so tracks without
        // artwork report an empty extension.
        String script = "tell application \"iTunes\"\n"
                + "set bigList to {}\n"
                + "set bigListRef to a reference to bigList\n"
                + "set numItems to count of tracks of playlist 1\n"
                + "set lastArtist to \"\" \n"
                + "set lastAlbum to \"\" \n"
                + "repeat with idx from 1 to numItems\n"
                + "  set a_track to track idx of playlist 1 \n"
                + "  set albumDetail to album of a_track \n"
                + "  if albumDetail = lastAlbum then \n"
                + "  else  \n"
                + "     set artistDetail to artist of a_track \n"
                + "     set trackID to database ID of a_track \n"
                + "     set nameDetail to name of a_track \n"
                + "     set extension to \"\" \n"
                + " try \n"
                + "   set theArt to artwork 1 of a_track \n"
                + "   set imageFormat to (format of theArt) as string \n"
                + "   if imageFormat contains \"JPEG\" then \n"
                + "      set extension to \".jpg\" \n"
                + "   else if imageFormat contains \"PNG\" then \n"
                + "      set extension to \".png\" \n"
                + "   end if \n"
                + " end try \n"
                + "     set combo to \"[[\" & artistDetail & \"|\" & albumDetail & \"|\" & nameDetail"
                + " & \"|\" & trackID & \"|\" & extension &\"]]\"\n"
                + "     copy combo to the end of bigListRef \n"
                + "   end if \n"
                + "   set lastAlbum to albumDetail \n"
                + "end \n"
                + "return bigList \n"
                + "end tell";

        String list = AppleScript.execute(script);
        // Keys are the cache's integer IDs for artist names, ordered by IntegerComparator.
        artistTrackMap = new TreeMap(new IntegerComparator());
        StringBuffer sb = new StringBuffer(list);
        int i = 0;
        int where = 0;
        int whereEnd = 0;
        String item = null;
        String p1Delim = "[[";
        String p2Delim = "]]";
        while (where > -1 && where < sb.length()) {
            where = sb.indexOf(p1Delim, i);
            if (where > -1) {
                whereEnd = sb.indexOf(p2Delim, where);
                item = sb.substring((where + 2), whereEnd);
                if (item != null) {
                    Track t = parseTrackString(item);
                    // Don't let null or empty artist or album names through
                    if (t.getArtist() != null && t.getArtist().length() > 0 && t.getAlbum() != null && t.getAlbum().length() > 0) {
                        Integer artistID = Cache.getID(t.getArtist());
                        AlbumList albums;
                        if (!artistTrackMap.containsKey(artistID)) {
                            albums = new AlbumList(t.getArtist());
                            artistTrackMap.put(artistID, albums);
                            // Remember the first track found for this artist
                            albums.setStartTrackID(t.getID());
                        } else {
                            albums = (AlbumList) artistTrackMap.get(artistID);
                        }
                        Album album;
                        Album tempAlbum = new Album(t.getAlbum());
                        // An existing album is looked up through a new Album of the same name.
                        // Artwork is stored only when the album is first created.
                        if (albums.contains(tempAlbum)) {
                            album = (Album) albums.get(albums.indexOf(tempAlbum));
                        } else {
                            album = new Album(t.getAlbum());
                            album.setStartTrack(t);
                            if (t.getArtworkExtension() != null && t.getArtworkExtension().length() > 0) {
                                String artworkPath = Track.getArtworkFilenameSansExtension(t.getArtist(), t.getAlbum());
                                // False leaves an existing cached file alone, so a rebuild
                                // extracts artwork only for albums not yet cached.
                                String actualArtworkPath = storeLocalTrackArtwork(t, artworkPath + t.getArtworkExtension(), false);
                                if (actualArtworkPath != null) {
                                    album.setArtwork(actualArtworkPath);
                                }
                            }
                            albums.add(album);
                        }
                        // Add the track to the album, whether new or existing
                        album.addTrack(t);
                    }
                }
            }
            i = whereEnd;
        }
        return artistTrackMap;
    }

    /** For a given track in a Playlist, parse all of the tracks from the same album into an Album. */
    @Override
    public Album getAlbumForTrack(Track track) {
        // Collects every library track that has the same artist and album as the given track.
        String script = "tell application \"iTunes\"\n"
                + "   set a_track to item 1 of (tracks of playlist 1 whose database ID = " + track.getID() + ")\n"
                + "   set theArtist to artist of a_track \n"
                + "   set theAlbum to album of a_track \n"
                + "   set theseTracks to (every track of playlist 1 whose (artist is theArtist and album is theAlbum)) \n"
                + "   set bigList to {}\n"
                + "   set bigListRef to a reference to bigList\n"
                + "    repeat with i from 1 to count of theseTracks \n"
                + "        set inner_track to item i of theseTracks \n"
                + "        set artistDetail to artist of inner_track \n"
                + "        set albumDetail to album of inner_track \n"
                + "        set nameDetail to name of inner_track \n"
                + "        set extension to \"\" \n"
                + "        try \n"
                + "          set theArt to artwork 1 of inner_track \n"
                + "          set imageFormat to (format of theArt) as string \n"
                + "          if imageFormat contains \"JPEG\" then \n"
                + "             set extension to \".jpg\" \n"
                + "          else if imageFormat contains \"PNG\" then \n"
                + "             set extension to \".png\" \n"
                + "          end if \n"
                + "        end try \n"
                + "        set trackID to database ID of inner_track \n"
                + "        set combo to \"[[\" & artistDetail & \"|\" & albumDetail & \"|\" & nameDetail & \"|\" & trackID & \"|\" & extension &\"]]\"\n"
                + "        copy combo to the end of bigListRef\n"
                + "   end repeat \n"
                + "   return bigList\n"
                + "end tell";

        String list = AppleScript.execute(script);
        StringBuffer sb = new StringBuffer(list);
        int i = 0;
        int where = 0;
        int whereEnd = 0;
        String item = null;
        String p1Delim = "[[";
        String p2Delim = "]]";
        // The album keeps the name "temp"; only its tracks and artwork are filled in. The artwork
        // comes from the first track whose format is JPEG or PNG and whose artwork can be
        // extracted.
        Album album = new Album("temp");
        while (where > -1 && where < sb.length()) {
            where = sb.indexOf(p1Delim, i);
            if (where > -1) {
                whereEnd = sb.indexOf(p2Delim, where);
                item = sb.substring((where + 2), whereEnd);
                if (item != null) {
                    Track t = parseTrackString(item);
                    if (album.getArtwork() == null && (t.getArtworkExtension() != null && t.getArtworkExtension().length() > 0)) {
                        String artworkPath = Track.getArtworkFilenameSansExtension(t.getArtist(), t.getAlbum());
                        String actualArtworkPath = storeLocalTrackArtwork(t, artworkPath + t.getArtworkExtension(), false);
                        if (actualArtworkPath != null) {
                            album.setArtwork(actualArtworkPath);
                        }
                    }
                    album.addTrack(t);
                }
            }
            i = whereEnd;
        }
        return album;
    }

    /**
     * Play the current track.
     */
    @Override
    public void play() {
        AppleScript.execute("tell app \"iTunes\" to play");
    }

    @Override
    public void pause() {
        AppleScript.execute("tell app \"iTunes\" to pause");
    }

    @Override
    public void playPause() {
        AppleScript.execute("tell app \"iTunes\" to playpause");
    }

    /**
     * Play the playlist at this index.
     * @param playlistIndex the index of the playlist
     */
    @Override
    public void playPlayList(int playlistIndex) {
        AppleScript.execute("tell app \"iTunes\" to play playlist " + playlistIndex);
    }

    /** Not used with Apple script. */
    @Override
    public void playPlayList(String playlist) {
    }

    /**
     * Set this playlist to the view in iTunes and play a track that matches this
     * database ID.
     * @param playlist the name of the playlist
     * @param trackID the ID of the track
     */
    @Override
    public void playTrack(String playlist, int trackID) {
        // The library is played without changing the front window's view. Any other playlist is
        // first shown in that window.
        if (playlist.equals("Library")) {
            String script
                    = "tell app \"iTunes\" \n"
                    + "  set a_track to some track of library playlist 1 whose database ID is " + trackID + " \n"
                    + "  play a_track \n"
                    + "end tell";
            AppleScript.execute(script);
        } else {
            String script
                    = "tell app \"iTunes\" \n"
                    + "  set view of front window to playlist \"" + quote(playlist) + "\"\n"
                    + "  set a_track to item 1 of (tracks of playlist \"" + quote(playlist) + "\" whose database ID = " + trackID + ")\n"
                    + "  play a_track \n"
                    + "end tell";
            AppleScript.execute(script);
        }
    }

    /**
     * Make this playlist the Front window and play the specified track in that playlist.
     * @param playlistIndex the index of the playlist
     * @param trackID the ID of the track
     */
    @Override
    public void playTrack(int playlistIndex, int trackID) {
        String script
                = "tell app \"iTunes\" \n"
                + "  set view of front window to playlist " + playlistIndex + "\n"
                + "  set a_track to item 1 of (tracks of playlist " + playlistIndex + " whose database ID = " + trackID + ")\n"
                + "  play a_track\n"
                + "end tell";

        AppleScript.execute(script);
    }

    /**
     * Copy this track ID to this Playlist.
     * @param toPlaylist the name of the destination playlist
     * @param trackID the track ID
     * @param sourcePlaylist the playlist holding the track, or null for the library
     */
    @Override
    public void copyTrackToPlaylist(String toPlaylist, int trackID, String sourcePlaylist) {
        String script;
        // A null source looks the track up in playlist 1.
        if (sourcePlaylist == null) {
            script
                    = "tell app \"iTunes\"\n"
                    + "  set pl to playlist \"" + quote(toPlaylist) + "\"\n"
                    + "  set a_track to item 1 of (tracks of playlist 1 whose database ID = " + trackID + ")\n"
                    + "  duplicate a_track to pl\n"
                    + "end tell";
        } else {
            script
                    = "tell app \"iTunes\"\n"
                    + "  set pl to playlist \"" + quote(toPlaylist) + "\"\n"
                    + "  set a_track to item 1 of (tracks of playlist \"" + quote(sourcePlaylist) + "\" whose database ID = " + trackID + ")\n"
                    + "  duplicate a_track to pl\n"
                    + "end tell";
        }
        AppleScript.execute(script);
    }

    /**
     * Delete every track with this database ID from this Playlist.
     */
    @Override
    public void removeTrackFromPlaylist(String fromPlaylist, int trackID) {
        String script
                = "tell app \"iTunes\"\n"
                + "  set pl to playlist \"" + quote(fromPlaylist) + "\"\n"
                + "  delete every track of pl whose database ID = " + trackID + " \n"
                + "end tell";
        AppleScript.execute(script);
    }

    /**
     * Delete every track from this Playlist.
     */
    @Override
    public void removeAllTracksFromPlaylist(String fromPlaylist) {
        String script
                = "tell app \"iTunes\"\n"
                + "  set pl to playlist \"" + quote(fromPlaylist) + "\"\n"
                + "  delete every track of pl\n"
                + "end tell";
        AppleScript.execute(script);
    }

    /**
     * Search all of the music for the keyword in the selected fields (artist, album, name)
     * and copy every matching track into the "PatioTunes Search" playlist.
     *
     * @param keyword the text to look for
     * @param fields flags for artist, album and name; a value above 0 enables the field
     */
    @Override
    public void search(String keyword, int[] fields) {
        // The keyword and fields are kept in the cache before the script runs. fields needs at
        // least three entries, and the chosen conditions are joined with OR. The "PatioTunes
        // Search" playlist must already exist, because this script does not create it. Example:
        // fields {1, 0, 1} with keyword "love" gives artist contains "love" OR name contains
        // "love".
        Cache.setKeywords(keyword);
        Cache.setSearchFields(fields);
        StringBuffer sb = new StringBuffer("tell app \"iTunes\"\n");
        sb.append("set pl to playlist \"PatioTunes Search\"\n");
        sb.append("duplicate (tracks of playlist 1 whose ");
        boolean already = false;
        if (fields[0] > 0) {
            sb.append("artist contains \"" + quote(keyword) + "\"");
            already = true;
        }
        if (fields[1] > 0) {
            if (already) {
                sb.append(" OR ");
            }
            sb.append("album contains \"" + quote(keyword) + "\"");
            already = true;
        }
        if (fields[2] > 0) {
            if (already) {
                sb.append(" OR ");
            }
            sb.append("name contains \"" + quote(keyword) + "\"");
        }
        sb.append(") to pl\n");
        sb.append("end tell");
        AppleScript.execute(sb.toString());
    }

    /**
     * Play the next track.
     */
    @Override
    public void playNext() {
        AppleScript.execute("tell app \"iTunes\" to next track");
    }

    /**
     * Play the previous track.
     */
    @Override
    public void playPrevious() {
        AppleScript.execute("tell app \"iTunes\" to previous track");
    }

    /**
     * Mute the volume.
     */
    @Override
    public void mute() {
        AppleScript.execute("tell app \"iTunes\" to set sound volume to 0");
    }

    /**
     * Adjust the volume up or down by this amount.
     */
    @Override
    public void adjustVolume(int amount, int direction) {
        // A negative direction lowers the volume; zero or a positive direction raises it. Example:
        // amount 5 with direction -1 sends "sound volume - 5".
        String dir = "+";
        if (direction < 0) {
            dir = "-";
        }
        AppleScript.execute("tell app \"iTunes\" to set sound volume to sound volume " + dir + " " + amount);
    }

    /**
     * Set the volume to this level.
     */
    @Override
    public void adjustVolume(int volume) {
        AppleScript.execute("tell app \"iTunes\" to set sound volume to " + String.valueOf(volume));
    }

    /**
     * Return the volume.
     */
    @Override
    public String getVolume() {
        return AppleScript.execute("tell app \"iTunes\" to sound volume");
    }

    /**
     * Return the current state of the music player: 0 stopped, 1 playing,
     * 2 fast forwarding or rewinding.
     */
    @Override
    public int getState() {
        // A null reply or any other reported state, such as paused, counts as stopped.
        int state = 0;
        String status = AppleScript.execute("tell app \"iTunes\" to player state");
        if (status != null) {
            if (status.equals("stopped")) {
                state = 0;
            } else {
                if (status.equals("playing")) {
                    state = 1;
                } else {
                    if (status.equals("fastforward")) {
                        state = 2;
                    } else {
                        if (status.equals("rewind")) {
                            state = 2;
                        }
                    }
                }
            }
        }
        return state;
    }

    /**
     * Return the name of the current playlist.
     */
    @Override
    public String getCurrentPlaylist() {
        return AppleScript.execute("tell app \"iTunes\" to return name of current playlist");
    }

    /**
     * Return the current track. When the track has artwork, it is also stored in the local
     * image cache as ARTcurrent and set on the returned track.
     */
    @Override
    public Track getCurrentTrack() {
        String script = "tell application \"iTunes\"\n"
                + "  set a_track to current track \n"
                + "  set currentname to name of a_track \n"
                + "  set currentartist to artist of a_track \n"
                + "  set currentalbum to album of a_track \n"
                + "  set currentTrackID to database ID of a_track \n"
                + "  set currentlyrics to lyrics of a_track \n"
                + "  set extension to \"\" \n"
                + "  try \n"
                + "    set theArt to artwork 1 of a_track \n"
                + "    set imageFormat to (format of theArt) as string \n"
                + "    if imageFormat contains \"JPEG\" then \n"
                + "       set extension to \".jpg\" \n"
                + "    else if imageFormat contains \"PNG\" then \n"
                + "       set extension to \".png\" \n"
                + "    end if \n"
                + "  end try \n"
                + "  set combo to currentartist & \"|\" & currentalbum & \"|\" & currentname"
                + " & \"|\" & currentTrackID & \"|\" & extension & \"|\" & currentlyrics\n"
                + "return combo\n"
                + "end tell";
        String st = AppleScript.execute(script);
        Track t = parseTrackString(st);
        if (t != null && t.getArtworkExtension() != null && t.getArtworkExtension().length() > 0) {
            // The current track's artwork always goes to the same file name and is rewritten on
            // every call, because current is true.
            String artworkPath = Track.artworkPath + Constants.CURRENT_TRACK_ARTWORK_NAME + t.getArtworkExtension();
            String actualArtworkPath = storeLocalTrackArtwork(t, artworkPath, true);
            if (actualArtworkPath != null) {
                t.setArtwork(actualArtworkPath);
            }
        }
        return t;
    }
    /**
     * Created when the class loads; instance() hands out this one object.
     */
    static AppleController controllerInstance = new AppleController();

    private void jbInit() throws Exception {
    }

    /**
     * Protected so that callers go through instance(). Errors from jbInit are only printed.
     */
    protected AppleController() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Escape backslashes and double quotes so the text can sit inside an AppleScript string literal. */
    private static String quote(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. Example: a"b\c becomes a\"b\\c.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Given a track object with the ID set, extract its artwork from iTunes through AppleScript
     * into a temporary file in the image folder, copy it without its header to the destination
     * path and scale it to a 200x200 JPEG.
     * If the operation succeeded, return the artwork path as a String. If no artwork was
     * extracted, or it could not be copied, return null.
     * @param track The track to extract the artwork from
     * @param path the destination file path of the artwork
     * @param current rewrite the file even if it already exists, e.g. for the current track
     */
    private String storeLocalTrackArtwork(Track track, String path, boolean current) {
        // Set actual output file based on path that was set up for it
        File outputFile = new File(path);
        // Skip update if already previously written and not getting the current track
        if (outputFile.exists() && !current) {
            // An existing file is reused without asking iTunes, unless current forces a rewrite.
            return path;
        }
        // Folder part of the path, up to and including the last separator
        int indexUpToIncludingLastSeparator = (path.lastIndexOf(Resource.SEPARATOR) + 1);
        // Example: "/home/u/img/ARTx.jpg" gives "/home/u/img/", while a path without a separator
        // gives "", so the temp file is then resolved against the working directory. The script
        // always writes into .obvelor:ptimages: in the home folder, so path must lie in that same
        // folder for the temp file to be found.
        String folder = path.substring(0, indexUpToIncludingLastSeparator);
        // For a given track ID, extracts the artwork data and writes it to temp<extension> in the image folder
        String script = "set target_folder to ((path to home folder) as string) & \".obvelor:ptimages:\"  \n"
                + "set extension to \"\" \n"
                + "tell application \"iTunes\" \n"
                + "  try \n"
                + "    set a_track to item 1 of (tracks of playlist 1 whose database ID = " + track.getID() + ")\n"
                + "    set theArt to artwork 1 of a_track \n"
                + "    set alb to album of a_track \n"
                + "    set art to artist of a_track \n"
                + "    set artworkData to (data of theArt) \n"
                + "    set imageFormat to (format of theArt) as string \n"
                + "    if imageFormat contains \"JPEG\" then \n"
                + "       set extension to \".jpg\" \n"
                + "    else if imageFormat contains \"PNG\" then \n"
                + "       set extension to \".png\" \n"
                + "    else \n"
                + "       return \n"
                + "    end if \n"
                + "  end try \n"
                + "end tell \n"
                + "tell application \"Image Events\" \n"
                + "   set tempFile to (target_folder & \"temp\" & extension) as text\n"
                + "   set the tempFile to open for access file tempFile with write permission \n"
                + "   write artworkData to the tempFile starting at 0 \n"
                + "   close access the tempFile \n"
                + "   set artworkData to \"\" \n"
                + "   return extension \n"
                + "end tell";
        // The temp file's extension is the one iTunes reports, which may differ from the extension
        // in path.
        String extension = AppleScript.execute(script);
        // Extension is .png or .jpg for what was extracted, empty if nothing was
        if (extension.length() <= 0) {
            // Reflect for caching that artwork not available
            return null;
        }
        // Create the output file and copy contents, skipping the 222-byte header
        try {
            BufferedOutputStream bos
                    = new BufferedOutputStream(new FileOutputStream(outputFile));
            try {
                File tempFile = new File(folder + "temp" + extension);
                BufferedInputStream bis
                        = new BufferedInputStream(new FileInputStream(tempFile));
                try {
                    bis.skip(222);
                    int info;
                    while ((info = bis.read()) != -1) {
                        bos.write(info);
                    }
                } finally {
                    bis.close();
                }
            } finally {
                bos.close();
            }
            // Size the I/O copy to width 200 and height 200
            try {
                BufferedImage in = ImageIO.read(outputFile);
                // The image is stretched to 200 by 200 without keeping its aspect ratio. It is
                // always written as JPEG, whatever extension path has.
                BufferedImage thumbImage = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics2D = thumbImage.createGraphics();
                graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                graphics2D.drawImage(in, 0, 0, 200, 200, null);
                // Scaling errors are ignored, which leaves the unscaled copy in place and still
                // returns path.
                ImageIO.write(thumbImage, "jpg", outputFile);
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Leave no partial file behind to be taken for the artwork later
            outputFile.delete();
            return null;
        }
        return path;
    }
}
