/*
 * Shared constant strings and limits: the servlet name, artwork file names and width bounds, the
 * web root path, a refresh-rate key, and the attribute names used in the XML configuration.
 */
package com.obvelor.patiotunes;

import java.io.File;

public class Constants {

	public static final String TARGET_SERVLET = "pt";
	
	
	public static final String ARTWORK_PREFIX = "ART";
	/**
	 * Both artwork names share the ART prefix, giving ARTcurrent and ARTlyric.
	 */
	public static final String CURRENT_TRACK_ARTWORK_NAME = ARTWORK_PREFIX + "current";
	public static final String LYRIC_TRACK_ARTWORK_NAME = ARTWORK_PREFIX + "lyric";

	public static final int ARTWORK_WIDTH_MIN = 48;
	public static final int ARTWORK_WIDTH_MAX = 200;
	
	/**
	 * Resolved once, when the class loads, from the working directory. Starting the program from
	 * another directory changes where web files are looked for.
	 */
	public static final String WEB_ROOT = System.getProperty("user.dir") + File.separator + "webroot";

	public static final String KEY_AUTO_REFRESH_RATE = "patiotunes.auto-refresh-rate";
	
	//-------------------------------------------------
	// XML Configuration
	public final static String XML_PORT = "port";
	public final static String XML_AUTO_REFRESH_ENABLED = "auto-refresh-enabled";
	public final static String XML_AUTO_REFRESH_RATE = "auto-refresh-rate";
	public final static String XML_AUTO_EXPAND_ALBUMS = "auto-expand-albums";
	public final static String XML_MAX_VISIBLE_PLAYLIST_TRACKS = "max-visible-playlist-tracks";
	public final static String XML_MAX_SEARCH_TRACKS = "max-search-tracks";
	public final static String XML_DEFAULT_MODE = "default-mode";
	public final static String XML_MENTION = "mention";
	public final static String XML_SHOW_ALBUM_ARTWORK = "show-album-artwork";
	public final static String XML_SHOW_CURRENT_TRACK_ARTWORK = "show-current-track-artwork";
	public final static String XML_AMAZON_HOST = "aws-host";
	public final static String XML_GROUP_ARTISTS = "groups-artists";

}
