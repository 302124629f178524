// Stand-in for the outside module com.calnolio.http: HTTP GET through the configured proxy.
package com.calnolio.http;

import com.calnolio.base.misc.ProxySettings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

public final class Http {

	private static final int TIMEOUT_MILLIS = 30_000;

	private Http() {
	}

	/**
	 * Sends a GET request and returns the connection, whose response is 200 OK.
	 *
	 * @throws FileNotFoundException when the host answers 404
	 * @throws IOException when the host can't be reached or answers with another status
	 */
	public static HttpURLConnection open(URL url, ProxySettings proxySettings) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxyFor(url, proxySettings));
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		int status = connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_NOT_FOUND) {
			connection.disconnect();
			throw new FileNotFoundException(url + " was not found on the host.");
		}
		if (status != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException(url + " answered with HTTP status " + status + ".");
		}
		return connection;
	}

	private static Proxy proxyFor(URL url, ProxySettings proxySettings) throws IOException {
		switch (proxySettings.getType()) {
		case SYSTEM:
			System.setProperty("java.net.useSystemProxies", "true");
			try {
				List<Proxy> proxies = ProxySelector.getDefault().select(url.toURI());
				return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		case MANUAL:
			URI address = proxySettings.getAddress();
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(address.getHost(), address.getPort()));
		default:
			return Proxy.NO_PROXY;
		}
	}
}
