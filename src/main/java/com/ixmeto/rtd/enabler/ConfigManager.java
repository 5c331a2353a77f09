package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.common.OtherUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Holds the enabler's configuration: the server URLs, credentials, device id and message header
 * values, the HTTP client that talks to the server, the transaction controller and the ITSO
 * framework. One instance is set up through {@link #initialise(ConfigManager, Map)} or
 * {@link #initialise(ConfigManager, BufferedReader)} and reached through {@link #getInstance()}.
 */
public abstract class ConfigManager {
	private static final Logger LOG = Logger.getLogger(ConfigManager.class.getName());

	private static ConfigManager instance;

	private final ITransactionController transactionController;
	private final IITSOFramework itsoFramework;
	private final Map<String, String> keyVals = new HashMap<String, String>();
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

	/** Accessor for the logger, used by the authenticator and cookie jar. */
	static Logger access$3000() {
		return LOG;
	}

	/**
	 * Sets up the manager with the given config and makes it the instance.
	 */
	public static synchronized void initialise(ConfigManager manager, Map<String, String> map) {
		manager.keyVals.putAll(map);
		manager.httpClient = new OkHttpClient.Builder()
				.authenticator(new ConfigManager$1(manager, manager.getValue(MetadataKey.USERNAME), manager.getValue(MetadataKey.PASSWORD)))
				.cookieJar(new ConfigManager$3(manager))
				.build();
		instance = manager;
		LOG.info("Initialised with " + map.keySet());
	}

	/**
	 * Sets up the manager with config read as KEY=VALUE lines.
	 */
	public static synchronized void initialise(ConfigManager manager, BufferedReader br) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			for(String line = br.readLine(); line != null; line = br.readLine()) {
				int separator = line.indexOf('=');
				if(separator > 0) {
					map.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
				}
			}
		} catch(IOException e) {
			LOG.warning("Failed to read config");
			LOG.warning(OtherUtils.getStackTrace(e));
		}
		initialise(manager, map);
	}

	/**
	 * @return the value of a key, its TEST_ value when TEST_MODE is "true" and one is set
	 */
	protected final String getValue(MetadataKey key) {
		String testValue = keyVals.get("TEST_" + key);
		if(testValue != null && Boolean.parseBoolean(keyVals.get(MetadataKey.TEST_MODE.toString()))) {
			return testValue;
		}
		return keyVals.get(key.toString());
	}

	private URL getURL(MetadataKey key) {
		String value = getValue(key);
		try {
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
		trustManagerFactory.init((KeyStore) null);
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(new KeyManager[] { getKeyManager(certAlias) }, trustManagers, null);
		httpClient = httpClient.newBuilder().sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]).build();
		LOG.info("Client certificate set to " + certAlias);
	}

	public abstract String getDeviceId();

	public abstract String getPlatform();

	public abstract String getSoftwareBuildVersion();

	public abstract boolean hasConnection();

	protected abstract X509KeyManager getKeyManager(String certAlias) throws CertificateException;
}
