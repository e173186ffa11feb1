/*
 * An ArrayList of one artist's albums that also carries the artist name and a start track ID;
 * getAlbums just returns an iterator over the list itself.
 */
package com.obvelor.patiotunes;

import java.util.ArrayList;
import java.util.Iterator;

public class AlbumList extends ArrayList
{
  	public AlbumList(String artistName)
  	{
  		this.artistName = artistName;
  	}
  
  	public String getStartTrackID()
  	{
  		return startTrackID;
  	}
  
  	public void setStartTrackID(String value)
  	{
  		startTrackID = value;
  	}
  
  	public String getArtistName()
  	{
  		return artistName;
  	}
  
  	public Iterator getAlbums()
  	{
  		return iterator();
  	}
  
  	private String startTrackID;
  	private String artistName;
}
