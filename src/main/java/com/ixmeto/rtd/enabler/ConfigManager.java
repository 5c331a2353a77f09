/*
 * Keeps the enabler's configuration as string key-value pairs in one shared instance, which every
 * request and download reaches through getInstance. initialise copies the pairs in, builds an
 * OkHttp client with basic authentication and a cookie jar for the download interface, and only
 * then publishes the instance. getInstance throws until the first initialise completes. Values are
 * read on demand through getValue, where TEST_MODE can switch a key to its TEST_ variant.
 * Subclasses supply the device, platform and key-manager details. setCertificateAlias rebuilds the
 * client with a client certificate and needs initialise to have run first.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.common.OtherUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Holds the enabler's configuration: the server URLs, credentials, device id and message header
 * values, the HTTP client that talks to the server, the transaction controller and the ITSO
 * framework. One instance is set up through {@link #initialise(ConfigManager, Map)} or
 * {@link #initialise(ConfigManager, BufferedReader)} and reached through {@link #getInstance()}.
 */
public abstract class ConfigManager {
	private static final Logger LOG = Logger.getLogger(ConfigManager.class.getName());

	/**
	 * Replaced by each initialise and read only under the class lock.
	 */
	private static ConfigManager instance;

	private final ITransactionController transactionController;
	private final IITSOFramework itsoFramework;
	/**
	 * Raw config strings. initialise adds to them, so calling it twice on one manager merges the
	 * maps, with the later values winning.
	 */
	private final Map<String, String> keyVals = new HashMap<String, String>();
	/**
	 * Null until initialise sets it; setCertificateAlias replaces it with a copy.
	 */
	private OkHttpClient httpClient;

	protected ConfigManager(ITransactionController transactionController, IITSOFramework itsoFramework) {
		this.transactionController = transactionController;
		this.itsoFramework = itsoFramework;
	}

	/**
	 * @return the instance set by the last initialise call
	 * @throws IllegalStateException If the enabler was not initialised.
	 */
	public static synchronized ConfigManager getInstance() {
		if(instance == null) {
			throw new IllegalStateException("ConfigManager not initialised");
		}
		return instance;
	}

	/**
	 * Sets up the manager with the given config and makes it the instance.
	 */
	public static synchronized void initialise(ConfigManager manager, Map<String, String> map) {
		manager.keyVals.putAll(map);
		// The credentials are read once, here, after the new pairs are merged, so a later change
		// to USERNAME or PASSWORD needs a new initialise.
		manager.httpClient = new OkHttpClient.Builder()
				.authenticator(new BasicAuthenticator(manager, manager.getValue(MetadataKey.USERNAME), manager.getValue(MetadataKey.PASSWORD)))
				.cookieJar(new DownloadInterfaceCookieJar(manager))
				.build();
		// The instance is published last, after its client exists, so getInstance hands out this
		// manager only with a client already built.
		instance = manager;
		// Only the keys are logged, not the values, which can include the password.
		LOG.info("Initialised with " + map.keySet());
	}

	/**
	 * Sets up the manager with config read as KEY=VALUE lines.
	 */
	public static synchronized void initialise(ConfigManager manager, BufferedReader br) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			for(String line = br.readLine(); line != null; line = br.readLine()) {
				// Each line splits at its first '=', so URL=a=b gives the key URL and the value
				// a=b. Lines with no '=', or starting with it, are skipped; keys and values are
				// trimmed, and a repeated key keeps its last value.
				int separator = line.indexOf('=');
				if(separator > 0) {
					map.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
				}
			}
		} catch(IOException e) {
			// A read failure still initialises with the pairs read before it, rather than failing
			// the call.
			LOG.warning("Failed to read config");
			LOG.warning(OtherUtils.getStackTrace(e));
		}
		initialise(manager, map);
	}

	/**
	 * @return the value of a key, its TEST_ value when TEST_MODE is "true" and one is set
	 */
	protected final String getValue(MetadataKey key) {
		// TEST_MODE is read directly, not through getValue, so it has no TEST_ variant. With
		// TEST_MODE=true, a set TEST_REQUEST_URL wins over REQUEST_URL. If TEST_MODE is missing,
		// parseBoolean gives false and the plain value is used.
		String testValue = keyVals.get("TEST_" + key);
		if(testValue != null && Boolean.parseBoolean(keyVals.get(MetadataKey.TEST_MODE.toString()))) {
			return testValue;
		}
		return keyVals.get(key.toString());
	}

	private URL getURL(MetadataKey key) {
		String value = getValue(key);
		try {
			// An unset key and a malformed URL both give null; only the malformed URL is logged.
			return value == null ? null : new URL(value);
		} catch(MalformedURLException e) {
			LOG.warning("Invalid URL for " + key + ": " + value);
			return null;
		}
	}

	public URL getRequestURL() {
		return getURL(MetadataKey.REQUEST_URL);
	}

	public URL getDownloadInterfaceURL() {
		return getURL(MetadataKey.DOWNLOAD_INTERFACE_URL);
	}

	public String getDeviceIdPrefix() {
		String prefix = getValue(MetadataKey.DEVICE_ID_PREFIX);
		// An unset prefix becomes an empty string, so callers can prepend it without a null check.
		return prefix == null ? "" : prefix;
	}

	protected String getDeviceIdFromKeyVals() {
		return getValue(MetadataKey.DEVICE_ID);
	}

	public String getOriginator() {
		return getValue(MetadataKey.ORIGINATOR);
	}

	public int getMessageVersion() {
		String version = getValue(MetadataKey.MESSAGE_VERSION);
		// Defaults to 1 when unset; a value that is not an integer throws NumberFormatException.
		return version == null ? 1 : Integer.parseInt(version);
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	public ITransactionController getTransactionControllerInstance() {
		return transactionController;
	}

	public IITSOFramework getITSOFrameworkInstance() {
		return itsoFramework;
	}

	/**
	 * Presents the client certificate of the given alias to the server from now on.
	 */
	public void setCertificateAlias(String certAlias) throws GeneralSecurityException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trust store, so server
		// certificates are checked as before and only the client side changes.
		trustManagerFactory.init((KeyStore) null);
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(new KeyManager[] { getKeyManager(certAlias) }, trustManagers, null);
		// newBuilder keeps the authenticator and cookie jar. The first trust manager is cast to
		// X509TrustManager, as sslSocketFactory requires. Later posts use the new client, because
		// post fetches it on every call.
		httpClient = httpClient.newBuilder().sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]).build();
		LOG.info("Client certificate set to " + certAlias);
	}

	public abstract String getDeviceId();

	public abstract String getPlatform();

	public abstract String getSoftwareBuildVersion();

	public abstract boolean hasConnection();

	protected abstract X509KeyManager getKeyManager(String certAlias) throws CertificateException;

	private static final class BasicAuthenticator implements Authenticator {
		private String username;
		private ConfigManager manager;
		private String password;

		BasicAuthenticator(ConfigManager manager, String username, String password) {
			this.manager = manager;
			this.username = username;
			this.password = password;
		}

		@Override
		public final Request authenticate(Route route, Response response) {
			// OkHttp calls this after an authentication challenge. Returning null when the request
			// already carried an Authorization header gives up rather than retrying with the same
			// credentials.
			if(response.request().header("Authorization") != null) {
				return null;
			}

			LOG.log(Level.FINE, "Authenticating for response: " + response);
			String credential = Credentials.basic(this.username, this.password);
			return response.request().newBuilder().header("Authorization", credential).build();
		}
	}

	private static final class DownloadInterfaceCookieJar implements CookieJar {
		private List<Cookie> cookies;
		private ConfigManager manager;


		DownloadInterfaceCookieJar(ConfigManager manager) {
			this.manager = manager;
		}

		@Override
		public final List<Cookie> loadForRequest(HttpUrl url) {
			LOG.log(Level.FINER, "inside loadForRequest " + url);
			URL downloadInterfaceURL = ConfigManager.getInstance().getDownloadInterfaceURL();
			boolean isDownloadInterface = false;
			// The config is looked up on each call, and the full URL text must match exactly.
			// Cookies are therefore handled only for the download interface, not for the request
			// URL.
			if(downloadInterfaceURL != null && url.toString().equals(downloadInterfaceURL.toString())) {
				isDownloadInterface = true;
			}

			if(isDownloadInterface) {
				if(this.cookies != null) {
					LOG.log(Level.FINE, "Returning cookies for download interface: " + this.cookies);
					// The same stored list is returned for every post to the download interface.
					// This is how the later posts of a download session send back the cookies the
					// server set.
					return this.cookies;
				}
			}

			return new ArrayList<Cookie>();
		}

		@Override
		public final void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			LOG.log(Level.FINER, "inside saveFromResponse " + url);
			URL downloadInterfaceURL = ConfigManager.getInstance().getDownloadInterfaceURL();
			boolean isDownloadInterface = false;

			if(downloadInterfaceURL != null) {
				if(url.toString().equals(downloadInterfaceURL.toString())) {
					isDownloadInterface = true;
				}
			}

			if(isDownloadInterface) {
				LOG.log(Level.FINE, "Saving cookies for download interface: " + cookies);
				// Each call replaces the whole stored list rather than merging into it.
				this.cookies = cookies;
			}
		}
	}
}
