package com.ixmeto.rtd.enabler;

/**
 * The configuration keys that {@link ConfigManager} reads. {@link AndroidConfigManager} loads each
 * from the manifest's meta-data under its name, and its test value under "TEST_" and its name.
 */
public enum MetadataKey {
	/** URL of the ticketing server's request interface (RequestMessage XML). */
	REQUEST_URL,
	/** URL of the ticketing server's download interface (the APDU session). */
	DOWNLOAD_INTERFACE_URL,
	/** User name of the server's Basic authentication. */
	USERNAME,
	/** Password of the server's Basic authentication. */
	PASSWORD,
	/** Put before the device id. */
	DEVICE_ID_PREFIX,
	/** The device id; the hardware serial number when absent. */
	DEVICE_ID,
	/** Originator named in each message header. */
	ORIGINATOR,
	/** Message version named in each message header. */
	MESSAGE_VERSION,
	/** "true" selects the TEST_ value of every key that has one. */
	TEST_MODE
}
