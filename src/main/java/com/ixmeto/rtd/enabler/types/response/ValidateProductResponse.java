package com.ixmeto.rtd.enabler.types.response;

import com.ixmeto.rtd.enabler.common.CalendarUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Response from the validate product call
 * 
 */
@Root(name = "LoadProductResponse")
class ValidateProductResponse implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1;

	/** The request id. */
	@Element(required = false)
	private String requestId;

	/** The outcome. */
	@Element(required = false)
	private ResponseMessage.RequestOutcome outcome;

	/** The request originator. */
	@Element(required = false)
	private String requestOriginator;

	/** The download outcome. */
	@Element(required = false)
	private ResponseMessage.LastDownloadOutcome downloadOutcome;

	/** The product id. */
	@Element(required = false)
	private String productId;

	/** The ptyp. */
	@Element(required = false)
	private Integer ptyp;

	/** The product expiry. */
	@Element(required = false)
	private String productExpiry;

	/** The date time. */
	@Element(required = false)
	private String dts;

	/** The adults. */
	@Element(required = false)
	private Integer adults;

	/** The children. */
	@Element(required = false)
	private Integer children;

	/** The concessions. */
	@Element(required = false)
	private Integer concessions;

	/** The reason. */
	@Element(required = false)
	private ResponseMessage.DownloadFailureReason reason;

	/** The remaining journeys. */
	@Element(required = false)
	private Integer remainingJourneys;

	/**
	 * Returns the date time, or null if it cannot be parsed.
	 * 
	 * @return the date time
	 */
	public Calendar getDateTime() {

		Calendar cal = null;
		try {
			// A parse failure is printed and swallowed, so callers must handle a null result.
			cal = CalendarUtils.parseRTDDateWithTime(dts);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;

	}

	/**
	 * If download failed, failure reason.
	 * 
	 * @return the download failure reason
	 */
	public ResponseMessage.DownloadFailureReason getDownloadFailureReason() {
		return reason;
	}

	/**
	 * Returns the outcome of the request.
	 * 
	 * @return the outcome
	 */
	public ResponseMessage.RequestOutcome getOutcome() {
		return outcome;
	}

	/**
	 * Returns the partySize adults - optional - this integer value represents
	 * the number of adult passengers.
	 * 
	 * @return the partySize, or null when the response has none
	 */
	public Integer getPartySizeAdult() {
		return adults;
	}

	/**
	 * Returns the partySize children - optional - this integer value represents
	 * the number of child passengers.
	 * 
	 * @return the partySize, or null when the response has none
	 */
	public Integer getPartySizeChild() {
		return children;
	}

	/**
	 * Returns the partySize concession - optional - this integer value
	 * represents the number of concession passengers.
	 * 
	 * @return the partySize, or null when the response has none
	 */
	public Integer getPartySizeConcession() {
		return concessions;
	}

	/**
	 * Date when the product expires, or null if it cannot be parsed.
	 * 
	 * @return the product expiry
	 */
	public Calendar getProductExpiryDate() {

		Calendar cal = null;
		try {
			// The expiry uses the same date-with-time parser as the date time field, and a failure
			// yields null.
			cal = CalendarUtils.parseRTDDateWithTime(productExpiry);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	/**
	 * Returns the productId.
	 * 
	 * @return the product id
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * Returns the product type to which this product belongs.
	 * 
	 * @return the product ptyp, or null when the response has none
	 */
	public Integer getProductTyp() {
		return ptyp;
	}

	/**
	 * Returns the remaining journeys.
	 * 
	 * @return the remaining journeys, or null when the response has none
	 */
	public Integer getRemainingJourneys() {
		return remainingJourneys;
	}

	/**
	 * A shared identifier between the request and response.
	 * 
	 * @return the request id
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * Optional - request originator for the message.
	 * 
	 * @return the request originator
	 */
	public String getRequestOriginator() {
		return requestOriginator;
	}
}
