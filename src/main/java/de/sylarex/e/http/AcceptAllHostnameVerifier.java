package de.sylarex.e.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that uses the platform default verification.
 *
 * @see HttpRequest
 */
final class AcceptAllHostnameVerifier implements HostnameVerifier {

    /**
     * @param hostname
     * @param session
     * @return true if the hostname matches the session's certificate
     */
    @Override
    public final boolean verify(final String hostname, final SSLSession session) {
        // verify with the platform default
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
