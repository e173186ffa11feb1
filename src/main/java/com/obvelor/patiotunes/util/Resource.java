/*
 * Reads text resources from the class path under RESOURCE_PATH and returns their contents as one
 * buffer or as a list of lines. It also defines the per-user settings directories under the home
 * folder. Both readers share getBufferedReader, which opens the resource stream with the platform
 * default charset.
 */
package com.obvelor.patiotunes.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class Resource
{
    public static final String SEPARATOR = System.getProperty("file.separator");
    public static final String RESOURCE_PATH = "com/obvelor/patiotunes/util/";
    /**
     * For example, a home of /home/u gives /home/u/.obvelor/pt on Unix-like systems.
     */
    public static final File HOME_DIR = new File(System.getProperty("user.home") + SEPARATOR + ".obvelor" + SEPARATOR + "pt");
    public static final File ARTWORK_DIR = new File(System.getProperty("user.home") + SEPARATOR + ".obvelor" + SEPARATOR + "ptimages");

    public static StringBuffer getResourceContent(String resourceName)
    {
        StringBuffer resource = null;

        try
        {
            resource = new StringBuffer();
            BufferedReader br = getBufferedReader(resourceName);

            // If the stream could not be opened, the caller gets an empty buffer, not null.
            if (br != null)
            {
                String line;

                while (null != (line = br.readLine()))
                {
                    // Each line gets "\n" again, so the buffer ends with a newline whenever the
                    // resource has content.
                    resource.append(line + "\n");
                }

                br.close();
            }
        }
        catch (IOException ioe)
        {
            // A read error is printed, and whatever was read before it is returned.
            ioe.printStackTrace();
        }

        return resource;
    }

    public static ArrayList getResourceContentAsArray(String resourceName)
    {
        ArrayList resource = null;

        try
        {
            resource = new ArrayList();
            BufferedReader br = getBufferedReader(resourceName);

            if (br != null)
            {
                String line;

                while (null != (line = br.readLine()))
                {
                    // Lines are stored without terminators, one list element per line.
                    resource.add(line);
                }

                br.close();
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        return resource;
    }

    private static BufferedReader getBufferedReader(String resourceName)
    {
        try
        {
            ClassLoader cl = Resource.class.getClassLoader();
            URL url = cl.getResource(RESOURCE_PATH + resourceName);
            DataInputStream is = new DataInputStream(url.openConnection().getInputStream());
            return new BufferedReader(new InputStreamReader(is));
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // An opening error is reported by returning null, which both readers check for.
            return null;
        }

    }
}
