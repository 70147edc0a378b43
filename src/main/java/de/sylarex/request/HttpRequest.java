/*
 * Base for HTTP requests: a subclass implements executeRequest, while this class gathers the URL,
 * query parameters, headers, body, method and connection flags through chaining setters. Static
 * defaults are copied into each new instance when its fields initialize, so changing a default
 * later affects only requests built afterwards. Three lazily created SSL contexts and socket
 * factories are cached in static fields and shared by every request. On platforms without native
 * TLS support the factories are wrapped so that their sockets get ENABLED_PROTOCOLS. close marks
 * the instance as used up, after which checkValidToExecute rejects it.
 */
package de.sylarex.request;

import de.sylarex.FrameworkConfig;
import de.sylarex.util.CrashLogger;
import de.sylarex.util.PlatformHelper;
import de.sylarex.util.StringHelper;
import de.sylarex.widget.StringKeyValueList;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public abstract class HttpRequest {

	private static SSLSocketFactory trustAnySocketFactory;

	private static SSLSocketFactory certificateSocketFactory;

	private static SSLSocketFactory defaultSocketFactory;

	public static boolean defaultUseCache;

	public static boolean defaultTrustAnySsl;

	public static boolean defaultFollowRedirects;

	public static boolean defaultUseSslCertificate;

	public static int defaultConnectTimeout = 5000;

	public static int defaultReadTimeout = 5000;

	public static final HttpMethod DEFAULT_METHOD = HttpMethod.GET;

	/**
	 * The boundary is fixed once when the class loads, so every multipart body in the process uses
	 * the same value.
	 */
	public static final String BOUNDARY = "Boundary-" + System.currentTimeMillis();

	/**
	 * setPostData compares the Content-Type prefix against this string to keep multipart bodies
	 * out of the log.
	 */
	public static final String MULTIPART_CONTENT_TYPE = "multipart/form-data;boundary=" + BOUNDARY;

	protected String url;

	protected StringKeyValueList headers;

	public enum HttpMethod {
		GET, // 0
		POST, // 1
		PUT, // 2
		DELETE, // 3
		HEAD, // 4
		OPTIONS, // 5
		TRACE, // 6
		PATCH
	}

	protected byte[] postData;

	/**
	 * Holds the runtime simple name of the concrete subclass and serves as the log tag for every
	 * instance message.
	 */
	protected final String logTag = getClass().getSimpleName();

	private boolean followRedirects = defaultFollowRedirects;

	private boolean useSslCertificate = defaultUseSslCertificate;

	private boolean trustAnySsl = defaultTrustAnySsl;

	private boolean useCache = defaultUseCache;

	private boolean useGzip = true;

	private boolean allowRedirects = true;

	private boolean useKeepAlive = true;

	private boolean useBasicAuth = false;

	protected QueryParams queryParams;

	protected int connectTimeout = defaultConnectTimeout;

	protected int readTimeout = defaultReadTimeout;

	protected HttpMethod method = DEFAULT_METHOD;

	/**
	 * checkValidToExecute tests these three flags; close sets closed and clears running.
	 */
	protected boolean canceled = false;

	protected boolean running = false;

	protected boolean closed = false;

	protected String username;

	protected String password;

	protected static KeyStore keyStore;

	protected static SSLContext ignoreSslContext;

	protected static SSLContext certificateSslContext;

	protected static SSLContext defaultSslContext;

	public final static SSLContext getDefaultSslContext() {
		CrashLogger.info(HttpRequest.class.getSimpleName(), "getSSLDefaultContext()");
		// On failure the exception is logged and null returned, and the field stays null, so the
		// next call tries again. The field is assigned before createSSLEngine, though, so an error
		// in that step leaves the context cached.
		if (defaultSslContext == null) {
			try {
				defaultSslContext = SSLContext.getDefault();
				defaultSslContext.createSSLEngine();
			} catch (Exception e) {
				CrashLogger.error(HttpRequest.class.getSimpleName(), "AndLib getSSLDefaultContext, Error:" + e.getMessage());
			}
		}
		return defaultSslContext;
	}

	public final static SSLContext getIgnoreSslContext() {
		CrashLogger.info(HttpRequest.class.getSimpleName(), "getSSLIgnoreContext()");
		if (ignoreSslContext == null) {
			try {
				// Null key and trust managers make SSLContext.init fall back to the installed
				// providers' default managers; the engine created afterwards is discarded.
				ignoreSslContext = SSLContext.getInstance("TLS");
				ignoreSslContext.init(null, null, new SecureRandom());
				ignoreSslContext.createSSLEngine();
			} catch (Exception e) {
				CrashLogger.error(HttpRequest.class.getSimpleName(), "AndLib getSSLIgnoreContext, Error:" + e.getMessage());
			}
		}
		return ignoreSslContext;
	}

	public final static SSLContext getCertificateSslContext() {
		CrashLogger.info(HttpRequest.class.getSimpleName(), "AndLib getSSLCertificateContext()");
		if (certificateSslContext == null) {
			try {
				// Same initialization as the ignore context but without creating an engine, and
				// the result is a separate cached instance.
				certificateSslContext = SSLContext.getInstance("TLS");
				certificateSslContext.init(null, null, new SecureRandom());
			} catch (Exception e) {
				CrashLogger.error(HttpRequest.class.getSimpleName(), "AndLib getSSLCertificateContext, Error:" + e.getMessage());
			}
		}
		return certificateSslContext;
	}

	/**
	 * Shared with the three wrapping socket factories, which force these protocols onto every SSL
	 * socket they produce.
	 */
	final static String[] ENABLED_PROTOCOLS = { "TLSv1.2", "TLSv1.1" };

	protected static SSLSocketFactory getDefaultSocketFactory() {
		if (defaultSocketFactory == null) {
			// Without native TLS support, a DefaultSocketFactory wraps the default context so its
			// sockets get ENABLED_PROTOCOLS; otherwise the context's own factory is cached as is.
			// If the constructor throws, null is returned and creation is tried again on the next
			// call.
			if (!PlatformHelper.hasNativeTlsSupport()) {
				try {
					defaultSocketFactory = new DefaultSocketFactory();
				} catch (Exception e) {
					CrashLogger.error(de.sylarex.e.http.HttpRequest.class.getSimpleName(), "AndLib getDefaultSocketFactory() Error:" + e.getMessage(), e);
				}
			} else
				defaultSocketFactory = getDefaultSslContext().getSocketFactory();
		}
		return defaultSocketFactory;
	}

	protected static SSLSocketFactory getCertificateSocketFactory() {
		if (certificateSocketFactory == null) {
			// Mirrors getDefaultSocketFactory, choosing between CertificateSocketFactory and the
			// certificate context's own factory.
			if (!PlatformHelper.hasNativeTlsSupport()) {
				try {
					certificateSocketFactory = new CertificateSocketFactory();
				} catch (Exception e) {
					CrashLogger.error(de.sylarex.e.http.HttpRequest.class.getSimpleName(), "AndLib getCertificateSocketFactory() Error:" + e.getMessage(), e);
				}
			} else
				certificateSocketFactory = getCertificateSslContext().getSocketFactory();
		}
		return certificateSocketFactory;
	}

	protected static SSLSocketFactory getTrustAnySocketFactory() {
		if (trustAnySocketFactory == null) {
			// Mirrors getDefaultSocketFactory, choosing between TrustAnySocketFactory and the
			// ignore context's own factory.
			if (!PlatformHelper.hasNativeTlsSupport()) {
				try {
					trustAnySocketFactory = new TrustAnySocketFactory();
				} catch (Exception e) {
					CrashLogger.error(de.sylarex.e.http.HttpRequest.class.getSimpleName(), "AndLib getTrustAnySocketFactory() Error:" + e.getMessage(), e);
				}
			} else
				trustAnySocketFactory = getIgnoreSslContext().getSocketFactory();
		}
		return trustAnySocketFactory;
	}

	public HttpRequest() {
	}

	/**
	 * Query parameters are kept apart from the URL and merged only in getFullUrl.
	 */
	public HttpRequest(String url, QueryParams queryParams) {
		this();
		this.url = url;
		this.queryParams = queryParams;
	}

	/**
	 * Headers are created on first write, so getHeader and close must handle a null list.
	 */
	private StringKeyValueList getOrCreateHeaders() {
		if (headers == null)
			headers = new StringKeyValueList();
		return headers;
	}

	public abstract Response executeRequest(HttpMethod method) throws IOException;

	public HttpRequest setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	public HttpRequest setStringBody(String content) {
		// The body is encoded as UTF-8 and the charset passed on is null, so Content-Type becomes
		// "text/html; charset=UTF-8".
		return this.setPostDataWithType(StringHelper.getEncodedByteData(content, "UTF-8"), null);
	}

	public HttpRequest setContentType(String contentType, String charset) {
		// A null charset defaults to UTF-8; for example, ("application/json", null) gives
		// "application/json; charset=UTF-8".
		addHeader("Content-Type", contentType + "; charset=" + (charset != null ? charset : "UTF-8"));
		return this;
	}

	public HttpRequest setTrustAnySsl(boolean trust) {
		this.trustAnySsl = trust;
		return this;
	}

	public HttpRequest setPostData(byte[] data) {
		// The content type is read before the body is stored, so a type meant to steer the log
		// filter below must be set first, as setPostDataWithType does.
		String type = getContentType() != null ? getContentType() : "not set";
		CrashLogger.info(logTag, "AndLib setPostData() exists: " + (data != null) + " length: " + (data != null ? data.length : "0") + " contentType: " + type);
		// Bodies are printed only when logging is enabled and the type is neither octet-stream nor
		// the multipart type; a missing type reads "not set" and the body is printed. Any error
		// while printing is logged and the data is still stored.
		if (data != null && FrameworkConfig.ENABLE_LOGGING && !type.startsWith("application/octet-stream") && !type.startsWith(MULTIPART_CONTENT_TYPE)) {
			try {
				CrashLogger.printLong(logTag, "AndLib POST data: " + new String(data));
			} catch (Exception e) {
				CrashLogger.error(logTag, "AndLib POST data print, Error:" + e.getMessage());
			}
		}
		postData = data;
		return this;
	}

	public HttpRequest setPostDataWithType(byte[] data, String charset) {
		// The content type is set before the data so that setPostData's logging check sees it.
		setContentType("text/html", charset);
		setPostData(data);
		return this;
	}

	public HttpRequest setAccept(String contentType) {
		addHeader("Accept", contentType);
		return this;
	}

	public HttpRequest addHeader(String name, String value) {
		CrashLogger.info(logTag, "AndLib addHeader() name: " + name + " value: " + value);
		getOrCreateHeaders().add(name, value);
		return this;
	}

	public String getHeader(String name) {
		// Null when no header was ever added.
		return headers != null ? headers.get(name) : null;
	}

	/**
	 * Subclasses call this before starting. The checks run in the order running, canceled, closed,
	 * so the first failing one supplies the message.
	 */
	protected final void checkValidToExecute() throws IOException {
		if (running)
			throw new IOException("checkValidToExecute(), request already running!!!");
		if (canceled)
			throw new IOException("checkValidToExecute(), request already canceled!!!");
		if (closed)
			throw new IOException("checkValidToExecute(), request already closed!!!");
	}

	public boolean isUseSslCertificate() {
		return useSslCertificate;
	}

	public boolean isFollowRedirects() {
		return followRedirects;
	}

	public boolean isTrustAnySsl() {
		return trustAnySsl;
	}

	public boolean isUseKeepAlive() {
		return useKeepAlive;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public boolean isUseBasicAuth() {
		return useBasicAuth;
	}

	public boolean isUseGzip() {
		return useGzip;
	}

	public String getFullUrl() {
		// buildUrl returns null if the URL cannot be parsed, so this can return null when
		// parameters are present.
		return queryParams != null ? queryParams.buildUrl(url) : url;
	}

	public String getContentType() {
		return getHeader("Content-Type");
	}

	public Response execute() throws IOException {
		// Uses the method stored by setMethod, which is GET unless changed.
		return executeRequest(method);
	}

	public void close() {
		CrashLogger.debug(logTag, "AndLib Request close()");
		// Setting closed makes a later checkValidToExecute throw; headers, parameters and body are
		// released, and the static contexts and factories are left untouched.
		closed = true;
		running = false;
		if (headers != null)
			headers.clear();
		if (queryParams != null)
			queryParams.clear();
		postData = null;
	}
}
