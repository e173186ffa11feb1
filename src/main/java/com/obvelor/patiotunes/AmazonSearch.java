package com.obvelor.patiotunes;

import com.obvelor.patiotunes.aws.ItemSearch;
import com.obvelor.patiotunes.util.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import org.kxml.kdom.Document;
import org.kxml.kdom.Element;
import org.kxml.kdom.Node;
import org.kxml.parser.XmlParser;

public class AmazonSearch 
{
	/**
	 * Tries up to three searches and returns the first non-null result: the Music index with the
	 * trimmed artist, then the Music index by title alone, then the Books index. Returns null when
	 * all three fail.
	 */
	static public ArrayList searchForAlbumArtwork(
		String host, String artist, String title)
	{
		ArrayList artwork = null;
		
		// A null or blank artist skips the first search.
		if (artist != null)
		{
			String artistTrim = artist.trim();
			if (!artistTrim.equals(""))
			{
				artwork = searchForAlbumArtwork(host, artistTrim, title, "Music");
			}
		}
		
		// If no results found then try search without the artist name
		if (artwork == null)
		{
			artwork = searchForAlbumArtwork(host, null, title, "Music");
			
			if (artwork == null)
			{
				// The artist has no effect in this call, because it is only sent for the Music
				// index.
				artwork = searchForAlbumArtwork(host, artist, title, "Books");
			}
		}
			
		return artwork;
	}
	
	//-------------------------------------------------------------
	// FUNCTION: searchForAlbumArtwork
	//
	// DESC: Searches amazon for album artwork using their web
	//       services.
	//
	// Returns the filenames of the downloaded artwork, or null.
	//-------------------------------------------------------------
	static public ArrayList searchForAlbumArtwork(
		String host, String artist, String title, 
		String index)
	{
		ArrayList artworks = null;

  		// Amazon Web Services: ItemSearch
  		ItemSearch query = new ItemSearch();

  		// set the parameters of the request
  		query.setHost(host);
  		query.setParameter(query.TITLE, title);
  	
  		// The artist is only used for the music index
  		if (index.compareToIgnoreCase("MUSIC") == 0)
  		if (artist != null)
  		{
	  		// Sent only when the index name equals "Music" in any letter case; the two ifs above
	  		// act as one condition.
	  		query.setParameter(query.ARTIST, artist);
  		}
  		
  		query.setParameter(query.SEARCH_INDEX, index);
  		query.setParameter(
  			query.RESPONSE_GROUP, 
  			"Small,Images");
	
  		// Process Image
		try 
		{
	  		// Submit the request to the Amazon service
			// The response will be XML which needs to be parsed
			String response = query.issueRequest();
			
			// Parse through the XML file and find album artwork URLs
			ArrayList artworkUrls = parseArtworkFromXML(title, response);
			
			// Download the images and copy the filename into artwork
			if (artworkUrls != null)
			{
				// Stays null when the response yields no URLs. On any failure below, files already
				// written stay on disk but the whole result becomes null.
				artworks = new ArrayList(artworkUrls.size());

				for (int a=0; a<artworkUrls.size(); a++)
				{
            		String artworkUrl = (String) artworkUrls.get(a);
            		URL fileUrl = new URL(artworkUrl);
            		InputStream fileStream = fileUrl.openStream();
                  
					// Names repeat by position, so each search overwrites the files of the
					// previous one. Example: the third URL, ending in ".jpg", is saved as
					// ARTWORK_PREFIX + "2.jpg".
					String artwork = Constants.ARTWORK_PREFIX + String.valueOf(a); 
	    
					// find the extension in the url
					int pos = fileUrl.getFile().lastIndexOf(".");
     	     
            		// getFile includes any query string, so the last dot may fall there. With no
            		// dot at all the file gets no extension.
            		if (pos != -1)
               		{
						String ext = fileUrl.getFile().substring(pos);
				
						artwork +=  ext;
            		}
                  
					try
					{
						// Write out the image to a file in a folder
						// Open the image file stream for writing
						BufferedOutputStream webSaveFile = new BufferedOutputStream(
								new FileOutputStream (Resource.ARTWORK_DIR 
												+ Resource.SEPARATOR 
												+ artwork));

						// Setup the stream for reading from the URL
						BufferedInputStream webStream
						= new BufferedInputStream(fileStream, 65536);

						try
						{
							// This is where the images actually get written to the file.
							int info;
							while ((info = webStream.read()) != -1)
							{
								webSaveFile.write(info);
							}
						}
						finally
						{
							// close the file
							webSaveFile.close();
						}
					}
					finally
					{
						// Closed even when the output file cannot be opened.
						fileStream.close();
					}
					
					artworks.add(artwork);
				}
			}
			
		} 
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
			artworks = null;
		}

  		return artworks;
	}

	//-------------------------------------------------------------
	// FUNCTION: parseArtworkFromXML
	//
	// DESC: Parses XML reply from Amazon web service request.
	//
	// Responses:
	//    Items,
	//      Item,
	//        ItemAttributes,
	//          Title
	//			LargeImage,
	//			MediumImage,
	//			SmallImage
	//-------------------------------------------------------------
	static protected String ITEMS_ELEMENT = "Items";
	static protected String ITEM_ELEMENT = "Item";
	static protected String ITEM_ATTRIBUTES_ELEMENT = "ItemAttributes";
	static protected String TITLE_ELEMENT = "Title";
	static protected String LARGE_IMAGE_ELEMENT = "LargeImage";
	static protected String MEDIUM_IMAGE_ELEMENT = "MediumImage";
	static protected String SMALL_IMAGE_ELEMENT = "SmallImage";
	static protected String URL_ELEMENT = "URL";

	/**
	 * Returns up to 10 image URLs from items whose title matches, or null if none match. Any parse
	 * error ends the scan and returns whatever was collected before it.
	 */
	static private ArrayList parseArtworkFromXML(
		String title, String response)
	{
		ArrayList artwork = null;
	
	    // Initialize the response into a DOM tree
   		Document doc = new Document();

		if (response != null)
		try
		{
	    	doc.parse(new XmlParser(new StringReader(response)));
    		
			// Initialize the root node
			Element withElement = doc.getRootElement();

			// Find the Items element node
			Element items = withElement.getElement(ITEMS_ELEMENT);
			
			if (items != null)
			{
				int numItems = items.getChildCount();

				for (int i = 0; i < numItems; i++)
				{
					Node item = (Node) items.getChild(i);
					
					if (item.getName().compareToIgnoreCase(ITEM_ELEMENT) == 0)
					{
	    				Element itemAttributes = item.getElement(ITEM_ATTRIBUTES_ELEMENT);
						
						if (itemAttributes != null)
	    				{
							//
							// Title
							//
							Element itemName = itemAttributes.getElement(TITLE_ELEMENT);

							if (itemName != null)
							{
								String value = itemName.getText();
								boolean match = false;
								
								// A title matches on equality ignoring case, then as a
								// case-insensitive prefix, then as a prefix after each run of
								// characters other than letters, digits and spaces becomes one
								// space. Example: "Abbey Road!" matches "Abbey Road (Deluxe)" only
								// at the last step, comparing "abbey road " against "abbey road
								// deluxe ".
								if (value.compareToIgnoreCase(title) == 0)
								{
									match = true;	
								}
								else
								{
									// Compare to see if this one starts with the
									// beginning part and goes from there
									value = value.toLowerCase();
									String lowerTitle = title.toLowerCase();	
									
									if (value.startsWith(lowerTitle))
									{
										match = true;
									}
									else
									{
										// Do not allow special punctuation like !@#$%
										value = value.replaceAll("[^A-Za-z0-9 ]+", " ");
										
										lowerTitle = lowerTitle.replaceAll("[^A-Za-z0-9 ]+", " ");	
										
										if (value.startsWith(lowerTitle))
										{
											match = true;
										}
									}	
								}

			    				// Takes the largest image size present, giving at most one URL per
			    				// item.
			    				if (match)
			    				{
			    					// Process Images
			    					String artworkFilename = getImageUrl(item, LARGE_IMAGE_ELEMENT);
			   						
			   						if (artworkFilename == null)
			   							artworkFilename = getImageUrl(item, MEDIUM_IMAGE_ELEMENT);
			   							
			   						if (artworkFilename == null)
			   							artworkFilename = getImageUrl(item, SMALL_IMAGE_ELEMENT);
			   							
			   						if (artworkFilename != null)
			   						{
			   							if (artwork == null)
			   								artwork = new ArrayList();

			   							artwork.add(artworkFilename);
			   						}


			   						//
			   						// Limit to 10 results
			   						//
			   						if ((artwork != null) && (artwork.size() == 10))
			   							return artwork;
			   					}
							}
						}
	    			}
				}
			}
		}
		catch (Exception e) 
		{
		}
    	
		return artwork;
	}
    
	/**
	 * Any missing element or exception yields null, so the caller falls back to the next smaller
	 * size.
	 */
	static private String getImageUrl(Node item, String imageXML)
	{
		try
		{
			Element itemImage = item.getElement(imageXML);
			
			if (itemImage == null)
				return null;
		
			Element url = itemImage.getElement(URL_ELEMENT);
							
			if (url == null)
				return null;
										
			return url.getText();
		}
		catch (Exception e)
		{
			return null;
		}
	}				
}
