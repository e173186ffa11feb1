package com.obvelor.patiotunes;

import com.obvelor.patiotunes.util.Resource;

/**
 * A track of iTunes, with the artwork file and lyrics that PatioTunes shows for it.
 */
public class Track
{
	// The local artwork folder, with a trailing separator
	public static String artworkPath = Resource.ARTWORK_DIR.getPath() + Resource.SEPARATOR;

	private String name;
	private String id;
	private String artist;
	private String album;
	private String fullName;
	private String artwork;
	private String artworkExtension;
	private String lyrics;

	/**
	 * Only name and id are set here; the other fields stay null until their setters are called.
	 */
	public Track(String name, String id)
	{
		this.name = name;
		this.id = id;
	}

	//-------------------------
	// Artwork file names
	//-------------------------

	/**
	 * Returns the artwork file name (without folder or extension) of an album. It always starts
	 * with getAlbumFilename("", album), so that the artwork of an album is found whatever the artist.
	 */
	public static String getAlbumFilename(String artist, String album)
	{
		// Example: album "Greatest Hits, Vol. 2" by "Jo & Co" gives the prefix followed by
		// "GreatestHitsVol2_JoCo".
		return Constants.ARTWORK_PREFIX + lettersAndDigits(album) + "_" + lettersAndDigits(artist);
	}

	public static String getArtworkFilenameSansExtension(String artist, String album)
	{
		// artworkPath is read on each call, so a new value of the static field applies to names
		// built afterwards.
		return artworkPath + getAlbumFilename(artist, album);
	}

	// The name goes into a page unescaped: keep its letters and digits only
	private static String lettersAndDigits(String value)
	{
		// Null becomes "", and names that differ only in other characters, such as "A-B" and "AB",
		// map to the same file.
		return (value == null) ? "" : value.replaceAll("[^A-Za-z0-9]", "");
	}

	//-------------------------
	// Properties
	//-------------------------

	public String getName() { return name; }
	public void setName(String value) { name = value; }

	public String getID() { return id; }
	public void setID(String value) { id = value; }

	public String getArtist() { return artist; }
	public void setArtist(String value) { artist = value; }

	public String getAlbum() { return album; }
	public void setAlbum(String value) { album = value; }

	public String getFullName() { return fullName; }
	public void setFullName(String value) { fullName = value; }

	public String getArtwork() { return artwork; }
	public void setArtwork(String value) { artwork = value; }

	public String getArtworkExtension() { return artworkExtension; }
	public void setArtworkExtension(String value) { artworkExtension = value; }

	public String getLyrics() { return lyrics; }
	public void setLyrics(String value) { lyrics = value; }
}
