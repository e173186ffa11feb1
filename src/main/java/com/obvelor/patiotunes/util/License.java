/*
 * Loads the licence text from the license.properties resource on the first call and returns the
 * same cached buffer after that.
 */
package com.obvelor.patiotunes.util;

public class License
{
    private static StringBuffer license = null;

    public static StringBuffer getLicense()
    {
        if (license == null)
        {
            license = Resource.getResourceContent("license.properties");
        }

        return license;
    }
}
