/*
 * Builds an HttpClient whose https scheme opens sockets through a TLS context set up with its own
 * trust manager and an allow-all hostname verifier. When setup throws, it falls back to a default
 * client. getNewHttpClient creates an empty keystore only to satisfy the superclass constructor.
 * Both createSocket overrides route through sslContext, so trust is decided by the trust manager
 * given here, not by that keystore.
 */
package com.talrara.ccd.ui;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * An SSL socket factory that accepts the web API server's self-signed certificate, and the HTTP
 * client that uses it.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public MySSLSocketFactory(KeyStore truststore) throws Exception {
		super(truststore);
		TrustManager trustAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		// Null key managers and a null SecureRandom make the context use the platform defaults for
		// both.
		sslContext.init(null, new TrustManager[] { trustAll }, null);
		setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws java.io.IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws java.io.IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/** A client for http on port 80 and https on port 443. */
	public static HttpClient getNewHttpClient() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream creates an empty keystore.
			trustStore.load(null, null);
			HttpParams params = new BasicHttpParams();
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", new MySSLSocketFactory(trustStore), 443));
			// The thread-safe manager lets several threads share one client.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// If any step above throws, the client returned here uses the library's default
			// schemes and trust.
			return new DefaultHttpClient();
		}
	}
}
