/*
 * Defines a web query: set its parameters and host, then issue the request to get the response
 * text.
 */
package com.obvelor.patiotunes.aws;

import java.io.IOException;
import java.rmi.RemoteException;

public interface Query
{
    void setParameter(String name, String value);

    void setHost(String value);

    String issueRequest() throws IOException, RemoteException;
}
