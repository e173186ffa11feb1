package com.obvelor.patiotunes.aws;

import java.util.Hashtable;

/**
 * The ItemSearch operation of the web service: finds items by title, artist and search index.
 */
public class ItemSearch extends AbstractQuery
{
    /**
     * Parameter names for setParameter.
     */
    public static final String TITLE = "Title";
    public static final String ARTIST = "Artist";
    public static final String SEARCH_INDEX = "SearchIndex";
    public static final String RESPONSE_GROUP = "ResponseGroup";

    public ItemSearch()
    {
        queryName = "ItemSearch";
        // getQueryURL and setParameter need this table to be non-null.
        queryParameters = new Hashtable();
    }
}
