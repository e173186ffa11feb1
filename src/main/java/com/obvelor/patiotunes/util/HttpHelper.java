/*
 * Sends one form-encoded POST and reads its reply. doPost must run before getResponse, since it
 * opens the connection that getResponse reads; setURLConnection replaces that shared connection.
 */
package com.obvelor.patiotunes.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts form data to a URL and reads the response.
 */
public class HttpHelper
{
    private URL url;
    private URLConnection connection;

    public HttpHelper(URL url)
    {
        this.url = url;
    }

    public void doPost(String postString) throws IOException
    {
        // Each post opens a new connection, replacing any earlier one.
        connection = url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
        try
        {
            out.write(postString);
        }
        finally
        {
            // Closing the writer ends the request body, and it is closed even when the write
            // fails.
            out.close();
        }
    }

    public StringBuffer getResponse() throws IOException
    {
        StringBuffer response = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        String line;
        try
        {
            while ((line = in.readLine()) != null)
            {
                // Every line gets "\n", so CRLF endings become LF and the result always ends with
                // a newline unless it is empty.
                response.append(line + "\n");
            }
        }
        finally
        {
            in.close();
        }
        return response;
    }

    public void setURLConnection(URLConnection value)
    {
        connection = value;
    }
}
