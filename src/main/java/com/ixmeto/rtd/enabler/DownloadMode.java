package com.ixmeto.rtd.enabler;

/**
 * How a change request is downloaded to the card: to any presented card, or to the specific card
 * that the request names.
 */
public enum DownloadMode {
	/**
	 * CardOperation requires the request's card id only for DOWNLOAD_SPECIFIC; every other mode
	 * downloads to any card.
	 */
	DOWNLOAD_ANY,
	DOWNLOAD_SPECIFIC
}
