/*
 * Opens HTTP connections for the downloader with an optional byte range, extra headers, a POST
 * body and a redirect loop that the code runs itself. Each HttpURLConnection is wrapped in a
 * DefaultConnection that parses the Content-Range reply. The public open methods all funnel into
 * connect and fill in defaults: open uses GET with range 0 to -1, which sends "bytes=0-". connect
 * configures the connection, sends headers and body, and reads the status. On 301, 302 or 307 it
 * disconnects and recurses, tracking visited locations so loops stop. A static block installs
 * process-wide HTTPS defaults when the class loads.
 */
package com.uc.vmlite.download2;

import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DefaultNetwork implements Network {

    /**
     * Replaced with a new DefaultHostResolver on every connect that asks for DNS resolution.
     */
    private HostResolver hostResolver;

    static {
        // Changes the default SSL socket factory and hostname verifier for every
        // HttpsURLConnection in the process, not only for this class. Null key and trust managers
        // make the context use the platform defaults. On failure the error is logged and the
        // previous defaults stay.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            LogUtils.error(e, "DefaultNetwork init SSLContext error");
        }
    }

    public static class RequestOptions {
        public String postBody;
        public String userAgent;
        /**
         * When true, connect asks the host resolver for an address; if one comes back, the request
         * is routed through it as an HTTP proxy.
         */
        public boolean resolveDns;
        public String referer;
        public String cookie;
    }

    public class DefaultHostResolver implements HostResolver {
        /**
         * Returns null for every host, so with this resolver connect opens a direct connection
         * even when resolveDns is set.
         */
        @Override
        public String resolve(String host, String url) {
            return null;
        }
    }

    /**
     * Inclusive byte offsets for the Range header. A start below 0 sends no Range, and an end of 0
     * or less asks for everything from start onward.
     */
    public static class ByteRange {
        public long start;
        public long end;
    }

    public class DefaultConnection implements Connection {
        private HttpURLConnection connection;
        private ByteRange range;
        /**
         * -1 means not yet parsed; getRangeTotal and getRangeStart parse lazily on first use.
         */
        private long rangeTotal = -1;
        private long rangeStart = -1;
        private long rangeEnd = -1;

        public DefaultConnection(HttpURLConnection connection, ByteRange range) {
            this.connection = connection;
            this.range = range;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return connection.getInputStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            return connection.getResponseCode();
        }

        @Override
        public String getContentRange() {
            return connection.getHeaderField("Content-Range");
        }

        @Override
        public boolean parseContentRange() {
            try {
                String contentRange = connection.getHeaderField("Content-Range");
                int bytesIndex = contentRange.indexOf("bytes ");
                int dashIndex = contentRange.indexOf("-");
                int slashIndex = contentRange.indexOf("/");
                if (bytesIndex >= 0 && dashIndex >= 0 && slashIndex >= 0) {
                    rangeStart = parseLongOrDefault(contentRange.substring(bytesIndex + "bytes ".length(), dashIndex), 0);
                    rangeEnd = parseLongOrDefault(contentRange.substring(dashIndex + 1, slashIndex), 0);
                    rangeTotal = parseLongOrDefault(contentRange.substring(slashIndex + 1), 0);
                    return true;
                }
            } catch (Throwable t) {
                LogUtils.error(t, "DefaultNework parseContentRange error");
            }
            return false;
        }

        @Override
        public long getRangeTotal() {
            // If parsing fails the field stays -1, so each call re-reads the header and returns -1
            // again.
            if (rangeTotal == -1) {
                parseContentRange();
            }
            return rangeTotal;
        }

        @Override
        public long getRangeStart() {
            if (rangeStart == -1) {
                parseContentRange();
            }
            return rangeStart;
        }

        @Override
        public long getContentLength() {
            return connection.getContentLength();
        }

        @Override
        public void disconnect() {
            connection.disconnect();
        }

        @Override
        public Map<String, String> getResponseHeaders() {
            Map<String, String> headers = new LinkedHashMap<String, String>();
            // Walks header indexes until the first null value. Keys keep response order, a
            // repeated key keeps only its last value, and an entry whose key is null is stored
            // under null.
            for (int i = 0; ; i++) {
                String val = connection.getHeaderField(i);
                if (val == null) {
                    break;
                }
                headers.put(connection.getHeaderFieldKey(i), val);
            }
            return headers;
        }

        @Override
        public String getRequestRange() {
            return connection.getRequestProperty("Range");
        }

        @Override
        public String toString() {
            return "DefaultConnection{" +
                    "connection=" + connection +
                    ", range=" + range +
                    ", rangeTotal=" + rangeTotal +
                    ", rangeStart=" + rangeStart +
                    ", rangeEnd=" + rangeEnd +
                    '}';
        }
    }

    public Connection openRange(String url, String method, ByteRange range) throws IOException {
        return openWithOptionsAndMethod(url, method, null, range);
    }

    @Override
    public Connection openWithOptions(String url, RequestOptions options, ByteRange range) throws IOException {
        return openWithOptionsAndMethod(url, "GET", options, range);
    }

    public Connection openWithOptionsAndMethod(String url, String method, RequestOptions options, ByteRange range) throws IOException {
        return connect(url, method, options, range, null);
    }

    public Connection connect(String url, String method, RequestOptions options,
                              ByteRange range, String location) throws IOException {
        return connect(url, method, options, range, location, new HashSet<String>());
    }

    private Connection connect(String url, String method, RequestOptions options,
                               ByteRange range, String location, Set<String> visited) throws IOException {
        String host = null;
        String ip = null;

        // A url that cannot be parsed yields a null host, which is still passed to the resolver.
        if (options != null && options.resolveDns) {
            String urlHost = getHostByUrl(url);
            hostResolver = new DefaultHostResolver();

            ip = hostResolver.resolve(urlHost, url);
            if (ip != null) {
                host = urlHost;
            }
            LogUtils.debug("DefaultNetwork get dns host:" + host + ", ip:" + ip);
        }

        URL u = new URL(url);
        if (!StringUtils.isEmpty(location)) {
            u = new URL(u, location);
        }

        HttpURLConnection connection;
        if (ip != null) {
            // 解析出的地址（host:port）作为 HTTP 代理使用
            String proxyHost = parseHost(ip);
            int proxyPort = parsePort(ip);
            connection = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        } else {
            connection = (HttpURLConnection) u.openConnection();
        }

        connection.setDoInput(true);
        connection.setUseCaches(false);
        // Sets 60-second connect and read timeouts. Automatic redirects are turned off because
        // connect follows them itself. Identity encoding keeps the body uncompressed, so byte
        // counts and range offsets refer to the file's own bytes.
        connection.setReadTimeout(60000);
        connection.setConnectTimeout(60000);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept-Encoding", "identity");

        if (options != null) {
            // A non-empty postBody forces POST whatever method was passed; doOutput must be set
            // before getOutputStream is called below.
            if (!StringUtils.isEmpty(options.postBody)) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
            }
            if (!StringUtils.isEmpty(options.userAgent)) {
                connection.setRequestProperty("User-Agent", options.userAgent);
                LogUtils.debug("DefaultNetwork connect set User-Agent:" + options.userAgent);
            }
            if (!StringUtils.isEmpty(options.referer)) {
                connection.setRequestProperty("Referer", options.referer);
                LogUtils.debug("DefaultNetwork connect set Referer:" + options.referer);
            }
            if (!StringUtils.isEmpty(options.cookie)) {
                connection.setRequestProperty("Cookie", options.cookie);
                LogUtils.debug("DefaultNetwork connect set Cookie");
            }
        }
        // Every request header must be set before getOutputStream or getResponseCode opens the
        // connection. range must not be null, since its fields are read unconditionally. Example:
        // start 0 and end 99 send "bytes=0-99"; start 500 and end -1 send "bytes=500-".
        if (range.start >= 0 && range.end > 0) {
            connection.setRequestProperty("Range", "bytes=" + range.start + "-" + range.end);
        } else if (range.start >= 0) {
            connection.setRequestProperty("Range", "bytes=" + range.start + "-");
        }
        if (options != null && !StringUtils.isEmpty(options.postBody)) {
            // getBytes encodes the body with the platform default charset.
            byte[] data = options.postBody.getBytes();
            connection.getOutputStream().write(data);
            LogUtils.debug("DefaultNetwork connect write post data:" + options.postBody);
        }
        int code = connection.getResponseCode();
        // Only these three codes are followed; any other status, including other 3xx codes, is
        // returned to the caller as is.
        if (code == 301 || code == 302 || code == 307) {
            String nextLocation = connection.getHeaderField("Location");
            LogUtils.debug("DefaultNetwork get redirect code:" + code + ", location:" + nextLocation);
            String encodeUrl = encodeUrl(nextLocation);
            // If the location was seen before, the redirect response itself is returned, still
            // connected, which ends the loop. A missing Location is recorded as the string "null".
            if (!visited.add(String.valueOf(encodeUrl))) {
                return new DefaultConnection(connection, range);
            }
            connection.disconnect();
            // The recursion passes the same method, options and range, so the Range header and any
            // POST body are sent again to the new location.
            return connect(url, method, options, range, encodeUrl, visited);
        }
        return new DefaultConnection(connection, range);
    }

    public Connection openWithMethod(String url, String method) throws IOException {
        ByteRange range = new ByteRange();
        range.start = 0;
        range.end = -1;
        return openRange(url, method, range);
    }

    @Override
    public Connection open(String url) throws IOException {
        return openWithMethod(url, "GET");
    }

    private int parsePort(String s) {
        // The text after the first colon must be numeric, or Integer.parseInt throws
        // NumberFormatException out of connect.
        int index = s.indexOf(":");
        if (index >= 0) {
            return Integer.parseInt(s.substring(index + 1));
        }
        return 80;
    }

    private String parseHost(String s) {
        int index = s.indexOf(":");
        if (index >= 0) {
            return s.substring(0, index);
        }
        return s;
    }

    private String getHostByUrl(String url) {
        // Returns null for an empty url, for about:blank and for urls that cannot be parsed.
        if (url == null || url.equals("")) {
            return null;
        }
        if ("about:blank".equals(url)) {
            return null;
        }
        try {
            URL u = new URL(url);
            return u.getHost();
        } catch (Exception e) {
            LogUtils.error(e, "DefaultNetwork getHostByUrl error");
        }
        return null;
    }

    private String encodeUrl(String url) {
        try {
            // Only urls containing a space are rebuilt; the multi-argument URI constructor
            // percent-encodes illegal characters, so a space becomes %20. Any failure returns the
            // input unchanged.
            if (url == null || url.indexOf(" ") < 0) {
                return url;
            }
            URL u = new URL(url);
            URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            return uri.toURL().toString();
        } catch (Exception e) {
            LogUtils.error(e, "DefaultNetwork encodeUrl error");
        }
        return url;
    }

    /**
     * Blank or non-numeric text yields def; parseContentRange passes 0.
     */
    public long parseLongOrDefault(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ignored) {
        }
        return def;
    }

    @Override
    public String toString() {
        return "BaseNetwork{}";
    }
}
