/*
 * Holds one album: its name, its track list, a chosen start track, a loaded flag and an artwork
 * path. Artwork is found lazily. The first getArtwork call with no path set scans
 * Track.artworkPath for a file whose name starts, ignoring case, with the album's filename prefix,
 * then caches the first match. Two albums are equal when their names are equal.
 */
package com.obvelor.patiotunes;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class Album
{
	/**
	 * A raw list whose elements are treated as Track objects, since getTrack casts each one.
	 */
	private ArrayList tracks = new ArrayList();
	private String name = null;
	private String artwork = null;
	private Track firstTrack = null;
	/**
	 * Package-visible, so classes in this package can set it directly as well as through
	 * setLoaded.
	 */
	boolean loaded = false;

	//-------------------------
	// Constructor
	//-------------------------
	public Album(String withName)
	{
		name = withName;
	}
	
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the live list rather than a copy, so changes the caller makes show up here.
	 */
	public ArrayList getTracks()
	{
		return tracks;
	}

	public void setTracks(ArrayList value)
	{
		tracks = value;
	}

	public void addTrack(Track value)
	{
		tracks.add(value);
	}

	public Track getTrack(int index)
	{
		// Throws IndexOutOfBoundsException outside 0..size-1, and ClassCastException if a
		// non-Track element was stored through setTracks.
		return (Track)tracks.get(index);
	}

	//-------------------------
	// Standard function override
	//-------------------------
	public boolean equals(Object obj)
	{
		// Compares names only, case-sensitively; tracks and artwork are ignored.
		if (obj instanceof Album)
			return ((Album)obj).getName().equals(this.getName());
		else
			return false;
	}

	public void setStartTrack(Track value)
	{
		firstTrack = value;	
	}
	
	public Track getStartTrack()
	{
		return firstTrack;
	}
	
	public boolean isLoaded()
	{
		return loaded;
	}
	
	public void setLoaded(boolean value)
	{
		loaded = value;	
	}
	
	public void setArtwork(String value)
	{
		artwork = value;
	}

	//-------------------------
	// Get an artwork filename
	//-------------------------
	public String getArtwork()
	{
		if (artwork == null)
		{
			String temp = Track.getAlbumFilename("", getName());
		
   			ArtworkFileFilter filter = new ArtworkFileFilter(temp);

  			File artworkFiles = new File(Track.artworkPath);

 			// File.list returns null when the directory is missing or unreadable, and the check
 			// below treats that like no match.
 			String[] files = artworkFiles.list(filter);
 		
 			// File.list gives no order guarantee, so with several matches the file chosen can
 			// vary; once found, the path is cached, but if nothing matches artwork stays null and
 			// every call scans again.
 			if ((files != null) && (files.length > 0))
 			{
 				// return the first one
 				artwork = Track.artworkPath + files[0];
 			}
		}
 		
  		return artwork;
	}


	//*************************************************************************
	// FILE FILTER
	//*************************************************************************
	public class ArtworkFileFilter implements FilenameFilter
	{
		String filter;

		public ArtworkFileFilter(String withFilter)
		{
			// Both sides are upper-cased so the prefix match ignores case, e.g. the filter "abbey"
			// accepts "ABBEY_road.jpg".
			filter = withFilter.toUpperCase();
		}

		public boolean accept(File dir, String name)
		{
			String uName = name.toUpperCase();

   		// Only return files that start with the filter specified		
			if (uName.startsWith(filter))
				return true;
   		
			return false;
		}
	}
}
