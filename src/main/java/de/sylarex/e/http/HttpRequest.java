package de.sylarex.e.http;

import android.util.Base64;

import de.sylarex.request.Response;
import de.sylarex.util.CrashLogger;
import de.sylarex.widget.Pair;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP/HTTPS implementation of request.
 *
 * @see de.sylarex.request.HttpRequest
 * @see java.net.HttpURLConnection
 * @see java.net.URI
 * @see java.net.URL
 */
public class HttpRequest extends de.sylarex.request.HttpRequest {

    /**
     * Cookie manager to cache cookies
     */
    private static CookieManager cookieManager = null;
    /**
     * Cookie store to share cookies between requests
     */
    private static final Map<URI, List<HttpCookie>> cookieJar = new HashMap<>();
    /**
     * Hostname verification in SSL
     */
    private static HostnameVerifier hostnameVerifier = null;

    /**
     * Static construct
     */
    static {
        // A failure here is only logged and leaves the verifier null.
        try {
            // a hostname verifier using the platform default
            hostnameVerifier = new AcceptAllHostnameVerifier();
        } catch (Exception e) {
            CrashLogger.error(HttpRequest.class.getSimpleName(), "AndLib static init Error:" + e.getMessage(), e);
        }
    }

    protected HttpURLConnection connection = null;

    /**
     * The current response
     */
    private HttpResponse response;

    /**
     * Standard implementation of Http request constructor
     */
    public HttpRequest() {
        super();
    }

    /**
     * @param url The url to use for connection
     */
    public HttpRequest(String url) {
        super(url, null);
    }

    /**
     * Opens the connection, applies settings and headers, sends any body and waits for the status
     * line. Any failure closes the request and is rethrown as an IOException naming the url and
     * method, with the original exception as its cause.
     */
    @Override
    public Response executeRequest(HttpMethod method) throws IOException {
        // check that the request can be executed
        checkValidToExecute();
        // set running to true
        running = true;
        // get the url as a string
        final String url = getFullUrl();
        try {
            // create a URL
            final URL requestUrl = new URL(url);
            // set the default cookie manager
            if (isUseCache() == true) {
                // Built once and shared by every instance. CookieHandler.setDefault is
                // process-wide, so each request's cache flag also switches cookie handling for
                // other requests.
                if (cookieManager == null) {
                    // create only once the cookie manager
                    cookieManager = new CookieManager(new PersistentCookieStore(), CookiePolicy.ACCEPT_ALL);
                }
                CookieHandler.setDefault(cookieManager);
            } else {
                CookieHandler.setDefault(null);
            }
            // open the url connection
            if (isUseSslCertificate()) {
                try {
                    // Create an HTTPS URL connection
                    final HttpsURLConnection sslConnection = (HttpsURLConnection) requestUrl.openConnection();
                    // set socket factory with SSL certificate
                    sslConnection.setSSLSocketFactory(getCertificateSocketFactory());
                    connection = sslConnection;
                } catch (Exception e) {
                    CrashLogger.error(logTag, "AndLib execute() useSSLCertificate Https Error: " + e.getMessage());
                    connection = (HttpURLConnection) requestUrl.openConnection();
                }
            } else if (isTrustAnySsl()) {
                try {
                    // Create an HTTP secure server URL connection
                    final HttpsURLConnection sslConnection = (HttpsURLConnection) requestUrl.openConnection();
                    // set verification hostname connection
                    sslConnection.setHostnameVerifier(hostnameVerifier);
                    // set default socket factory
                    sslConnection.setSSLSocketFactory(getDefaultSocketFactory());
                    connection = sslConnection;
                } catch (Exception e) {
                    CrashLogger.error(logTag, "AndLib execute() trustAnySSL Https Error: " + e.getMessage());
                    connection = (HttpURLConnection) requestUrl.openConnection();
                }
            } else {
                try {
                    // Create an HTTPS URL connection
                    final HttpsURLConnection sslConnection = (HttpsURLConnection) requestUrl.openConnection();
                    // set default socket factory
                    sslConnection.setSSLSocketFactory(getDefaultSocketFactory());
                    connection = sslConnection;
                } catch (Exception e) {
                    CrashLogger.error(logTag, "AndLib execute() default Https Error: " + e.getMessage());
                    connection = (HttpURLConnection) requestUrl.openConnection();
                }
            }
            // do not use caches
            connection.setUseCaches(false);
            // Always sent, but a header with the same name in the custom headers replaces it.
            connection.setRequestProperty("User-Agent", "Android");
            // set timeouts
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectTimeout);
            // http keepAlive
            if (!isUseKeepAlive()) {
                // do not use http keep alive
                System.setProperty("http.keepAlive", "false");
            }
            // Asks the server to close the connection after this response.
            connection.setRequestProperty("connection", "close");
            if (!isUseGzip()) {
                // do not use gzip
                addHeader("Accept-Encoding", "identity");
            }
            connection.setInstanceFollowRedirects(isFollowRedirects());
            // Basic authorization from stored credentials
            if (isUseBasicAuth() == true) {
                // NO_WRAP keeps the encoded value on one line, as a header requires. For example,
                // "user:pass" becomes "dXNlcjpwYXNz". getBytes uses the platform default charset.
                connection.addRequestProperty("Authorization", "Basic " +
                        Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
            }
            // method of request
            boolean hasBody = false;
            // hasBody decides whether postData is written below. Methods without a body never send
            // it, even when postData is set.
            switch (method) {
                case POST:
                    connection.setRequestMethod("POST");
                    hasBody = true;
                    break;
                case PUT:
                    connection.setRequestMethod("PUT");
                    hasBody = true;
                    break;
                case DELETE:
                    connection.setRequestMethod("DELETE");
                    hasBody = false;
                    break;
                case HEAD:
                    connection.setRequestMethod("HEAD");
                    hasBody = false;
                    break;
                case OPTIONS:
                    connection.setRequestMethod("OPTIONS");
                    hasBody = false;
                    break;
                case TRACE:
                    connection.setRequestMethod("TRACE");
                    hasBody = false;
                    break;
                case PATCH:
                    // PATCH is sent as POST with a method override header
                    connection.setRequestMethod("POST");
                    // HttpURLConnection rejects "PATCH" as a method, so it is sent as POST. The
                    // server has to honor the override header.
                    connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                    hasBody = true;
                    break;
                case GET:
                default:
                    connection.setRequestMethod("GET");
                    hasBody = false;
                    break;
            }
            // set read response from connection
            connection.setDoInput(true);
            // Add all headers
            if (headers != null) {
                // setRequestProperty replaces earlier values for the same key, so custom headers
                // override the fixed ones set above. For duplicate keys, the last one wins.
                for (Pair<String, String> header : headers.getEntries()) {
                    // add header record
                    connection.setRequestProperty(header.first, header.second);
                }
            }
            // log all headers for debug
            CrashLogger.debug(logTag, "AndLib execute() request method: " + method.name() + " url:" + url);
            // This must run before the connection is established, because getRequestProperties
            // throws IllegalStateException once connected.
            final Map<String, List<String>> requestHeaders = connection.getRequestProperties();
            for (Map.Entry<String, List<String>> header : requestHeaders.entrySet()) {
                CrashLogger.debug(logTag, "AndLib header Key : " + header.getKey() + " ,Value : " + header.getValue());
            }
            // start time
            final long startTime = System.currentTimeMillis();
            // check if there is post data
            if (hasBody && postData != null) {
                // set output flag
                connection.setDoOutput(true);
                // This must be set before getOutputStream. The body is not buffered, and
                // Content-Length becomes postData.length. For example, 120 bytes sends
                // "Content-Length: 120", and writing any other amount fails.
                connection.setFixedLengthStreamingMode(postData.length);
                // write body to connection outputStream
                final BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
                out.write(postData);
                out.flush();
                // close stream
                out.close();
            }
            // When a body was written, getOutputStream has already connected, and this call does
            // nothing.
            connection.connect();
            // This blocks until the status line is read, so connection errors surface inside this
            // try. The response code is then cached for HttpResponse.
            connection.getResponseCode();
            response = new HttpResponse(this);
            CrashLogger.debug(logTag, "AndLib execute() Connection:" + (connection != null) + " Response Code: " + response.getStatusCode() + " method: "
                    + method.name() + " Response time: " + (System.currentTimeMillis() - startTime) + " url: " +
                    url + " Response Message: " + response.getStatusMessage());
        } catch (Exception e) {
            // Releases the connection on any failure before rethrowing.
            close();
            throw new IOException("AndLib execute() url: " + url + " method: " + method.name() + " Error: " + e.getMessage(), e);
        }
        return response;
    }

    @Override
    public void close() {
        // Both steps swallow exceptions, so disconnect still runs when getInputStream throws, as
        // it does for error statuses. The stream is asked for only once a response came, since
        // asking a connection that never connected would connect it again.
        super.close();
        if (connection != null) {
            // close the http connection
            try {
                if (response != null && connection.getInputStream() != null) {
                    connection.getInputStream().close();
                }
            } catch (Exception e) {
            }
            try {
                connection.disconnect();
            } catch (Exception e) {
            }
        }
        // The response is dropped as well, and HttpResponse.close calls back into this method.
        response = null;
    }

    /**
     * Cookie store shared by all requests
     */
    final class PersistentCookieStore implements CookieStore {

        /**
         * Only used for its log tag.
         */
        private HttpRequest owner = HttpRequest.this;

        /**
         * Reduces the URI to http scheme and host
         *
         * @param uri
         * @return Normalized URI
         */
        private URI normalizeUri(URI uri) {
            if (uri == null) {
                return null;
            }
            try {
                return new URI("http", uri.getHost(), null, null);
            } catch (URISyntaxException e) {
                return uri;
            }
        }

        /**
         * @param uri    URI this cookie associated with
         * @param cookie HttpCookie to be added
         * @see java.net.CookieStore#add(URI, HttpCookie)
         */
        @Override
        public final synchronized void add(URI uri, HttpCookie cookie) {
            if (cookie == null) {
                throw new NullPointerException("cookie == null");
            }
            CrashLogger.debug(owner.logTag, "AndLib CookieStore add:" + cookie);
            uri = normalizeUri(uri);
            List<HttpCookie> cookies = cookieJar.get(uri);
            if (cookies == null) {
                cookies = new ArrayList<HttpCookie>();
                cookieJar.put(uri, cookies);
            } else {
                // Removes an equal cookie (same name, domain and path) first, so the newer one
                // replaces it and moves to the end.
                cookies.remove(cookie);
            }
            cookies.add(cookie);
        }

        /**
         * @param uri URI to find cookies associated with.
         * @return an immutable list of HttpCookie
         * @see java.net.CookieStore#get(URI)
         */
        @Override
        public final synchronized List<HttpCookie> get(URI uri) {
            if (uri == null) {
                throw new NullPointerException("uri == null");
            }
            // Check the host
            List<HttpCookie> result = new ArrayList<HttpCookie>();
            // This lookup uses the URI as given, without normalizing it. Expired cookies are
            // deleted from the store while reading, so get also mutates it.
            List<HttpCookie> cookiesInHost = cookieJar.get(uri);
            if (cookiesInHost != null) {
                Iterator<HttpCookie> iterator = cookiesInHost.iterator();
                HttpCookie cookie;
                while (iterator.hasNext()) {
                    cookie = iterator.next();
                    if (cookie.hasExpired()) {
                        iterator.remove(); // remove expired cookies
                    } else {
                        result.add(cookie);
                    }
                }
            }
            // Check the domains that match this host
            for (Map.Entry<URI, List<HttpCookie>> entry : cookieJar.entrySet()) {
                // Skips the bucket already read above so its cookies are not added twice.
                if (!uri.equals(entry.getKey())) {
                    // don't add cookies from the host twice
                    Iterator<HttpCookie> iterator = entry.getValue().iterator();
                    HttpCookie cookie;
                    while (iterator.hasNext()) {
                        cookie = iterator.next();
                        if (HttpCookie.domainMatches(cookie.getDomain(), uri.getHost())) {
                            if (cookie.hasExpired()) {
                                iterator.remove(); // invalidate expired cookies
                            } else if (!result.contains(cookie)) {
                                result.add(cookie);
                            }
                        }
                    }
                }
            }
            // Logs only the first cookie, or 0 when the list is empty.
            CrashLogger.debug(owner.logTag, "AndLib CookieStore get:" + (result.size() > 0 ? result.get(0) : 0));
            return Collections.unmodifiableList(result);
        }

        /**
         * @return an immutable list of HttpCookie, return empty list if there's no http cookie in store
         * @see java.net.CookieStore#getCookies()
         */
        @Override
        public final synchronized List<HttpCookie> getCookies() {
            // Removes expired cookies from every bucket and drops duplicates across buckets.
            List<HttpCookie> result = new ArrayList<HttpCookie>();
            for (List<HttpCookie> list : cookieJar.values()) {
                Iterator<HttpCookie> iterator = list.iterator();
                HttpCookie cookie;
                while (iterator.hasNext()) {
                    cookie = iterator.next();
                    if (cookie.hasExpired()) {
                        iterator.remove(); // invalidate expired cookies
                    } else if (!result.contains(cookie)) {
                        result.add(cookie);
                    }
                }
            }
            CrashLogger.debug(owner.logTag, "AndLib CookieStore getCookies:" + result.size());
            return Collections.unmodifiableList(result);
        }

        /**
         * @return an immutable list of URI
         * @see java.net.CookieStore#getURIs()
         */
        @Override
        public final synchronized List<URI> getURIs() {
            List<URI> result = new ArrayList<>(cookieJar.keySet());
            // Hides the bucket created by add with a null URI. Keys are unique, so one remove is
            // enough.
            result.remove(null);
            return Collections.unmodifiableList(result);
        }

        /**
         * @param cookie The HttpCookie to be removed
         * @param uri    The URI this cookie associated with
         * @return True if the specified HttpCookie was removed
         * @see java.net.CookieStore#remove(URI, HttpCookie)
         */
        @Override
        public final synchronized boolean remove(URI uri, HttpCookie cookie) {
            if (cookie == null) {
                throw new NullPointerException("cookie == null");
            }
            // Normalizes the URI the same way add does, so both find the same bucket.
            List<HttpCookie> cookies = cookieJar.get(normalizeUri(uri));
            if (cookies != null)
                return cookies.remove(cookie);
            return false;
        }

        /**
         * @return True if any http cookies were removed
         * @see java.net.CookieStore#removeAll()
         */
        @Override
        public final synchronized boolean removeAll() {
            // Returns true when any bucket exists, even if all its lists are empty.
            boolean result = !cookieJar.isEmpty();
            cookieJar.clear();
            return result;
        }
    }

}
