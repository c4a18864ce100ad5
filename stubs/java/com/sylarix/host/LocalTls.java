/*
 * Stand-in part shared by the HTTPS server stand-ins (the survey and payment servers): a TLS server
 * on a free port of 127.0.0.1 with a self-signed certificate, reached through a local HTTP CONNECT
 * proxy on its own free port, which tunnels CONNECT host:443 to it and refuses any other target.
 * on() points the JVM's HTTPS at it: https.proxyHost/https.proxyPort and a default socket factory
 * that trusts the certificate (for tests only); off() takes them back.
 */
package com.sylarix.host;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class LocalTls {
	private static final char[] PASS = "stand-in".toCharArray();
	private static SSLSocketFactory direct;

	private final String host;
	private final HttpsServer https;
	private final ServerSocket proxy;
	private final SSLSocketFactory trust;

	/** Serves path with handler over TLS for host, with the certificate in the PKCS12 file p12. */
	public LocalTls(String host, String p12, String path, HttpHandler handler) throws Exception {
		this.host = host;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(p12)) {
			ks.load(in, PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(server));
		https.createContext(path, handler);
		https.start();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		trust = client.getSocketFactory();
		proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		thread(new Runnable() {
			public void run() {
				acceptTunnels();
			}
		});
	}

	/** Points the JVM's HTTPS at this server. */
	public void on() {
		synchronized (LocalTls.class) {
			if (direct == null) {
				direct = HttpsURLConnection.getDefaultSSLSocketFactory();
			}
			HttpsURLConnection.setDefaultSSLSocketFactory(trust);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", Integer.toString(proxy.getLocalPort()));
		}
	}

	/** The JVM's HTTPS goes direct again. */
	public static synchronized void off() {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		if (direct != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(direct);
			direct = null;
		}
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
		https.stop(0);
	}

	private void acceptTunnels() {
		while (!proxy.isClosed()) {
			try {
				final Socket client = proxy.accept();
				thread(new Runnable() {
					public void run() {
						tunnel(client);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	private void tunnel(Socket client) {
		try {
			InputStream in = client.getInputStream();
			String request = headerLine(in);
			while (!headerLine(in).isEmpty()) {
			}
			OutputStream out = client.getOutputStream();
			if (!request.startsWith("CONNECT " + host + ":443 ")) {
				out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
				client.close();
				return;
			}
			Socket server = new Socket("127.0.0.1", https.getAddress().getPort());
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			out.flush();
			pipe(server, client);
			pipe(client, server);
		} catch (IOException e) {
			System.out.println("[" + host + "] proxy: " + e);
		}
	}

	private static String headerLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private static void pipe(final Socket from, final Socket to) {
		thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[8192];
				try {
					InputStream in = from.getInputStream();
					for (int n; (n = in.read(buf)) > 0;) {
						to.getOutputStream().write(buf, 0, n);
					}
				} catch (IOException e) {
					// the other side closed
				} finally {
					try {
						to.close();
						from.close();
					} catch (IOException e) {
					}
				}
			}
		});
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "LocalTls");
		t.setDaemon(true);
		t.start();
	}
}
