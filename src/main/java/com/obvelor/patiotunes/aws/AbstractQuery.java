/*
 * Builds a web service request URL from a fixed host and path, an operation name, a shared
 * subscription fragment and the name/value pairs in queryParameters, then fetches that URL and
 * returns the whole response body as a string. Subclasses supply queryName and fill
 * queryParameters through setParameter. issueRequest calls constructURL, which calls getOperation,
 * getCommonURL and getQueryURL in that order.
 */
package com.obvelor.patiotunes.aws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractQuery implements Query
{
    private String host = "amazon.com";
    private String path = "/onca/xml?";

    protected String queryName;

    /**
     * This class never assigns this field, so it must hold a table before setParameter or
     * getQueryURL runs; its keys and values are cast to String when the URL is built.
     */
    protected Hashtable queryParameters;

    protected String getOperation()
    {
        return queryName;
    }

    public String getCommonURL()
    {
        return "&SubscriptionId=YOUR_SUBSCRIPTION_ID";
    }

    /**
     * Each entry becomes "&key=value" with only the value UTF-8 form-encoded, so the value "a b"
     * appears as "a+b"; entries follow the Hashtable's iteration order, and an empty table yields
     * an empty string.
     */
    public String getQueryURL()
    {
        String url = "";
        Set udfSet = queryParameters.entrySet();
        Iterator i = udfSet.iterator();

        while (i.hasNext())
        {
            Map.Entry e = (Map.Entry) i.next();
            String key = (String) e.getKey();
            String value = (String) e.getValue();

            url += "&" + key + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
        }

        return url;
    }

    public String constructURL()
    {
        String url = "http://" + "webservices." + host;

        url += path;
        url += "Service=AWSECommerceService&Operation=" + getOperation();
        url += getCommonURL();
        url += getQueryURL();

        return url;
    }

    private String convertWhiteSpace(String url)
    {
        return url.replaceAll(" ", "%20");
    }

    public String issueRequest() throws IOException, SecurityException
    {
        // Spaces left in the unencoded parts, such as the host, operation or keys, are turned into
        // %20 before the URL is parsed.
        URL url = new URL(convertWhiteSpace(constructURL()));
        URLConnection connection = url.openConnection();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        InputStream input = connection.getInputStream();
        byte[] buffer = new byte[1000];
        int amount;

        try
        {
            // The first pass writes zero bytes because amount starts at 0; each later pass copies
            // what read returned, until read reports -1 at the end of the stream.
            for (amount = 0; amount != -1; amount = input.read(buffer))
            {
                result.write(buffer, 0, amount);
            }
        }
        finally
        {
            input.close();
        }

        // The bytes are decoded with the platform default charset.
        return result.toString();
    }

    public void setParameter(String name, String value)
    {
        queryParameters.put(name, value);
    }

    /**
     * Replaces only the domain after "webservices."; the scheme and path stay fixed.
     */
    public void setHost(String value)
    {
        host = value;
    }
}
