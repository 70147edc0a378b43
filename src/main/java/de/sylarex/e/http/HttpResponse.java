/*
 * Exposes an HttpRequest's outcome by querying that request's connection on every call rather than
 * copying values. Each getter returns a default of 0 or null once close has cleared the link. Most
 * getters also log and return that default when the connection throws. close hands cleanup to the
 * request.
 */
package de.sylarex.e.http;

import de.sylarex.request.Response;
import de.sylarex.util.CrashLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP/HTTPS implementation of response.
 *
 * @see de.sylarex.request.Response
 */
public class HttpResponse extends Response {

    /**
     * Debugging
     */
    private static final String TAG = "HttpResponse";

    /**
     * The HTTP request to keep link to response for further access
     */
    private HttpRequest request;

    public HttpResponse(HttpRequest request) {
        this.request = request;
    }

    @Override
    public long getLastModified() {
        if (request != null) {
            try {
                return request.connection.getLastModified();
            } catch (Exception e) {
                CrashLogger.error(TAG, "AndLib getLastModified() Error: " + e.getMessage());
            }
        }
        return 0;
    }

    @Override
    public int getStatusCode() {
        if (request != null) {
            try {
                // 0 is never a valid HTTP status, so callers can tell a failed read from a real
                // code.
                return request.connection.getResponseCode();
            } catch (Exception e) {
                CrashLogger.error(TAG, "AndLib getResponseCode() Error: " + e.getMessage());
            }
        }
        return 0;
    }

    @Override
    public String getStatusMessage() {
        if (request != null) {
            try {
                return request.connection.getResponseMessage();
            } catch (Exception e) {
                CrashLogger.error(TAG, "AndLib getResponseMessage() Error: " + e.getMessage());
            }
        }
        return null;
    }

    @Override
    public InputStream getBody() {
        if (request != null) {
            try {
                // For 4xx and 5xx statuses getInputStream throws, so the body comes from the error
                // stream instead. That stream may be null when the server sent no body.
                return request.connection.getInputStream();
            } catch (IOException e) {
                CrashLogger.error(TAG, "AndLib getInputStream() Error: " + e.getMessage() + " next getErrorStream()");
                return request.connection.getErrorStream();
            }
        }
        return null;
    }

    @Override
    public long getBodyLength() {
        if (request != null) {
            try {
                // This returns -1 when the length is unknown, as with chunked responses, so it is
                // not always a byte count.
                return request.connection.getContentLength();
            } catch (Exception e) {
                CrashLogger.error(TAG, "AndLib getResponseContentLength() Error: " + e.getMessage());
            }
        }
        return 0;
    }

    @Override
    public de.sylarex.request.HttpRequest getRequest() {
        return request;
    }

    @Override
    public void close() {
        if (request != null) {
            request.close();
        }
        // Clearing the link makes later getters return their defaults and makes a second close do
        // nothing.
        request = null;
    }
} // HttpResponse
