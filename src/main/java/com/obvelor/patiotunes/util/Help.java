/*
 * Loads the help text from the help.properties resource on the first call and returns the same
 * cached buffer after that.
 */
package com.obvelor.patiotunes.util;

public class Help
{
    private static StringBuffer res = null;

    public static StringBuffer getHelp()
    {
        if (res == null)
        {
            res = Resource.getResourceContent("help.properties");
        }

        return res;
    }
}
