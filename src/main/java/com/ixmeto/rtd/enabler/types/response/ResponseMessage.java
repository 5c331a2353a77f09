package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.types.request.RequestMessage;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ticketing server's reply to a {@link RequestMessage}: the root element ResponseMessage, read
 * with the same element names as the request (RequestId, CardId, CardType, ...). It holds an
 * UpdateRequestResponse per change or cancel request, a StatusResponse or DownloadStatusResponse
 * per status query, and the PendingRequests of a card. Elements it does not know are skipped.
 */
@Root(name = "ResponseMessage")
public class ResponseMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * How the server took a change request.
	 */
	public enum UpdateOutcome {
		REQUEST_ACCEPTED_COMPLETE,
		REQUEST_ACCEPTED_IN_PROGRESS,
		REQUEST_DENIED_ISRN_INVALID,
		REQUEST_DENIED_PRODUCT_INVALID,
		REQUEST_DENIED_BLOCKED_ORIGINATOR,
		REQUEST_DENIED_UNKNOWN_ORIGINATOR,
		REQUEST_DENIED_VGXREF_REQUIRED,
		REQUEST_DENIED_XML_INVALID,
		REQUEST_DENIED_PRODUCT_UNSUITABLE_FOR_CM,
		REQUEST_DENIED_PRODUCT_UNKNOWN,
		REQUEST_DENIED_ALREADY_CARRIED_OUT,
		REQUEST_DENIED_REQUEST_ID_INVALID,
		REQUEST_DENIED_DUPLICATE_REQUEST_ID,
		UNKNOWN
	}

	/**
	 * Where a request stands on the server.
	 */
	public enum RequestOutcome {
		PENDING,
		COMPLETE,
		CANCELLED,
		FAILED,
		UNKNOWN
	}

	/**
	 * How the last download of a product to the card ended.
	 */
	public enum LastDownloadOutcome {
		COMPLETE,
		FAILED,
		UNKNOWN
	}

	/**
	 * Why the last download of a product to the card failed.
	 */
	public enum DownloadFailureReason {
		CARD_BLOCKED,
		CARD_EXPIRED,
		CARD_REMOVED,
		ISAM_ERROR,
		UNKNOWN
	}

	/**
	 * Repeated elements sit directly under ResponseMessage; when there are none, the field keeps
	 * its initial empty list.
	 */
	@ElementList(inline = true, required = false)
	private List<UpdateRequestResponse> updateResps = new ArrayList<>();

	@ElementList(inline = true, required = false)
	private List<StatusResponse> statusResps = new ArrayList<>();

	@ElementList(inline = true, required = false)
	private List<DownloadStatusResponse> downloadStatusResps = new ArrayList<>();

	/**
	 * No default, so this stays null when the reply has no PendingRequests element.
	 */
	@Element(required = false)
	private PendingRequests pendingRequests;

	/**
	 * Reads the server's XML. Any failure is rethrown unchecked, with the cause kept.
	 */
	public static ResponseMessage parseXML(String xml) {
		try {
			// RequestMessage.FORMAT gives requests and replies the same element naming; false
			// turns off strict reading, so unknown elements are skipped instead of failing.
			return new Persister(RequestMessage.FORMAT).read(ResponseMessage.class, xml, false);
		} catch (Exception e) {
			throw new RuntimeException("Exception while parsing XML of response", e);
		}
	}

	/**
	 * Returns the live list, so changes made by the caller change this message too.
	 */
	public List<UpdateRequestResponse> getUpdateRequestResponses() {
		return updateResps;
	}

	public List<StatusResponse> getStatusResponses() {
		return statusResps;
	}

	public List<DownloadStatusResponse> getDownloadStatusResponses() {
		return downloadStatusResps;
	}

	/**
	 * @return The card's pending requests, or null when the reply holds none.
	 */
	public PendingRequests getPendingRequests() {
		return pendingRequests;
	}
}
