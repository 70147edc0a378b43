package de.sylarex.request;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {

	TrustAllManager() {
		super();
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] x509certificates, String s) {
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] x509certificates, String s) {
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
