/*
 * Contracts for opening HTTP connections and reading their response and Content-Range data;
 * DefaultNetwork implements them.
 */
package com.uc.vmlite.download2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface Network {

    public interface Connection {
        InputStream getInputStream() throws IOException;

        int getResponseCode() throws IOException;

        String getContentRange();

        boolean parseContentRange();

        long getRangeTotal();

        long getRangeStart();

        long getContentLength();

        void disconnect();

        Map<String, String> getResponseHeaders();

        String getRequestRange();
    }

    Connection open(String url) throws IOException;

    Connection openWithOptions(String url, DefaultNetwork.RequestOptions options, DefaultNetwork.ByteRange range) throws IOException;

    /**
     * resolve returns an address as host or host:port, which DefaultNetwork uses as an HTTP proxy,
     * or null to connect directly.
     */
    public interface HostResolver {
        String resolve(String host, String url);
    }
}
