/*
 * Wraps the first trust manager that the default TrustManagerFactory yields for the platform key
 * store. It forwards every client check, server check and issuer query to that manager unchanged,
 * so certificate chains are accepted or rejected exactly as the platform decides.
 */
package de.sylarex.request;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that uses the platform default validation.
 */
final class TrustAllManager implements X509TrustManager {

	private final X509TrustManager platformManager;

	TrustAllManager() throws GeneralSecurityException {
		super();
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the system default trust store.
		factory.init((KeyStore) null);
		// The cast expects the first manager to be an X509TrustManager; any other type makes the
		// constructor throw ClassCastException.
		platformManager = (X509TrustManager) factory.getTrustManagers()[0];
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] x509certificates, String s) throws CertificateException {
		platformManager.checkClientTrusted(x509certificates, s);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] x509certificates, String s) throws CertificateException {
		platformManager.checkServerTrusted(x509certificates, s);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return platformManager.getAcceptedIssuers();
	}
}
