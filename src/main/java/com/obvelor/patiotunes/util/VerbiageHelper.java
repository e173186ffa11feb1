/*
 * Serves fixed display strings, such as the application and company names, from a map that the
 * first getText call fills; an unknown key returns null.
 */
package com.obvelor.patiotunes.util;

import java.util.HashMap;

public final class VerbiageHelper
{
    private static HashMap verbiage = null;

    static void init()
    {
        verbiage = new HashMap();

        put("APP_NAME", "PatioTunes");
        put("APP_URL", "http://www.vendor.example/app");
        put("COMPANY_NAME", "Example Software");
        put("COMPANY_SHORT_NAME", "Example");
    }

    public static String getText(String key)
    {
        if (verbiage == null)
        {
            init();
        }

        return (String) verbiage.get(key);
    }

    static void put(String key, String value)
    {
        // init must have created the map first; otherwise this call fails on a null map.
        verbiage.put(key, value);
    }
}
