/*
 * Keeps ArtistExpansions objects in a HashMap keyed by Integer artist ID.
 */
package com.obvelor.patiotunes;

import java.util.HashMap;

public class ArtistExpansionsMap {
	private HashMap map = new HashMap();

	public ArtistExpansionsMap() {
	}

	public ArtistExpansions getArtistExpansions(Integer artistID) {
		// Yields null for an ID that was never put; putting the same ID again replaces the earlier
		// entry.
		return (ArtistExpansions) map.get(artistID);
	}

	public void put(Integer artistID, ArtistExpansions ae) {
		map.put(artistID, ae);
	}

}
