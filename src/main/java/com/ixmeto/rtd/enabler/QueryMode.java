package com.ixmeto.rtd.enabler;

/**
 * What a status query looks up: a request by its id, or the requests of a card (CM) by its id,
 * each either as a request status or as a download status.
 */
public enum QueryMode {
	/**
	 * The two request modes take a request id; the two CM modes take a card id.
	 */
	DOWNLOAD_REQUEST,
	REQUEST,
	REQUEST_CM,
	DOWNLOAD_CM
}
