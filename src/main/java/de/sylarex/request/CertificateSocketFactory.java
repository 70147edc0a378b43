/*
 * Socket factory that hands every call to the factory of HttpRequest's shared certificate context.
 * It then restricts each SSL socket to HttpRequest.ENABLED_PROTOCOLS and the context's default
 * cipher suites. HttpRequest.getCertificateSocketFactory creates it only on platforms without
 * native TLS support. Each method fetches the context anew, so all instances share the one lazily
 * built context.
 */
package de.sylarex.request;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class CertificateSocketFactory extends SSLSocketFactory {

	CertificateSocketFactory() {
		super();
	}

	/**
	 * Non-SSL sockets come back unchanged. SSL sockets get their settings before the caller
	 * connects or handshakes, which is why every createSocket passes its result through here.
	 */
	final private Socket applyTlsSettings(Socket socket) {
		if (socket != null && socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			sslSocket.setEnabledCipherSuites(getDefaultCipherSuites());
			sslSocket.setEnabledProtocols(HttpRequest.ENABLED_PROTOCOLS);
		}
		return socket;
	}

	@Override
	public final Socket createSocket() throws IOException {
		return applyTlsSettings(HttpRequest.getCertificateSslContext().getSocketFactory().createSocket());
	}

	@Override
	public final Socket createSocket(String host, int port) throws IOException {
		return applyTlsSettings(HttpRequest.getCertificateSslContext().getSocketFactory().createSocket(host, port));
	}

	@Override
	public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return applyTlsSettings(HttpRequest.getCertificateSslContext().getSocketFactory().createSocket(host, port, localHost, localPort));
	}

	@Override
	public final Socket createSocket(InetAddress host, int port) throws IOException {
		return applyTlsSettings(HttpRequest.getCertificateSslContext().getSocketFactory().createSocket(host, port));
	}

	@Override
	public final Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
		return applyTlsSettings(HttpRequest.getCertificateSslContext().getSocketFactory().createSocket(host, port, localHost, localPort));
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// The layered variant wraps an already connected socket; autoClose decides whether closing
		// the SSL socket also closes that socket.
		return applyTlsSettings(HttpRequest.getCertificateSslContext().getSocketFactory().createSocket(socket, host, port, autoClose));
	}

	@Override
	public final String[] getDefaultCipherSuites() {
		// Also feeds applyTlsSettings, so the enabled suites always equal the context's defaults.
		return HttpRequest.getCertificateSslContext().getSocketFactory().getDefaultCipherSuites();
	}

	@Override
	public final String[] getSupportedCipherSuites() {
		return HttpRequest.getCertificateSslContext().getSocketFactory().getSupportedCipherSuites();
	}
}
