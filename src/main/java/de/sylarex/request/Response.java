/*
 * Abstract HTTP response holding the status, body stream, length, last-modified time and
 * originating request; isSuccessful classifies statuses, and close releases what the
 * implementation holds.
 */
package de.sylarex.request;

import java.io.InputStream;

public abstract class Response {

	protected final String logTag = getClass().getSimpleName();

	public static final boolean isSuccessful(Response response) {
		if (response != null) {
			int status = response.getStatusCode();
			boolean followRedirects = response.getRequest() != null ? response.getRequest().isFollowRedirects() : false;
			// Success means 200 to 299, or up to 308 when the request follows redirects, so 302
			// counts only then; a missing request means no redirects.
			return status > 199 && status < (followRedirects ? 309 : 300);
		}
		return false;
	}

	public abstract int getStatusCode();

	public abstract String getStatusMessage();

	public abstract InputStream getBody();

	public abstract long getBodyLength();

	public abstract long getLastModified();

	public abstract HttpRequest getRequest();

	public abstract void close();
}
