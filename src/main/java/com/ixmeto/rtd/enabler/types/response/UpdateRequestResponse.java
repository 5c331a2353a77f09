package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * Response to an update request.
 * 
 */
@Root(name = "UpdateRequestResponse")
public class UpdateRequestResponse implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1;

	/** The request id. */
	@Element(required = false)
	private String requestId;

	/** The outcome. */
	@Element(required = false)
	private String outcome;

	/**
	 * Optional - failure reason for the UpdateRequestResponse call.
	 *
	 * @see ResponseMessage
	 */
	@Element(required = false)
	private String failureReason;

	/**
	 * Gets the failure reason.
	 *
	 * @return the failure reason
	 */
	public String getFailureReason() {
		return failureReason;
	}

	/**
	 * Gets the outcome, or UNKNOWN if it is not a known value.
	 *
	 * @return the outcome
	 */
	public ResponseMessage.UpdateOutcome getOutcome() {
		try {
			return ResponseMessage.UpdateOutcome.valueOf(outcome);
		} catch (IllegalArgumentException | NullPointerException e) {
			// A missing outcome, or any outcome string that does not exactly match a constant name,
			// including case differences, is reported as UNKNOWN.
			return ResponseMessage.UpdateOutcome.UNKNOWN;
		}
	}

	/**
	 * Optional - request identifier for the request.
	 *
	 * @return the request id
	 */
	public String getRequestId() {
		return requestId;
	}
}
