/*
 * Builds the status query written as a Status element, choosing from the query mode whether the ID
 * is a request ID or a card ID and which mode attribute to send.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.QueryMode;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Status")
public class QueryRequest implements Request {
	private static final long serialVersionUID = 1L;
	@Element(required = false)
	String requestId = null;
	@Element(required = false)
	String cardId = null;
	@Element(required = false)
	String cardType = null;
	@Attribute(required = false)
	private String mode;

	/**
	 * Card-management modes put the ID in cardId and fix the card type to ITSO, while the other
	 * two put it in requestId, so exactly one ID field is set; any other mode throws
	 * IllegalArgumentException.
	 */
	public QueryRequest(final QueryMode queryMode, final String id) {
		switch(queryMode) {
		case DOWNLOAD_REQUEST:
			this.requestId = id;
			this.mode = "DOWNLOAD";
			break;
		case REQUEST:
			this.requestId = id;
			this.mode = "REQUEST";
			break;
		case REQUEST_CM:
			this.cardId = id;
			this.cardType = CardType.ITSO.toString();
			this.mode = "REQUEST";
			break;
		case DOWNLOAD_CM:
			this.cardId = id;
			this.cardType = CardType.ITSO.toString();
			this.mode = "DOWNLOAD";
			break;
		default:
			throw new IllegalArgumentException(queryMode + " not currently supported");
		}

	}

	/**
	 * Returns null when valid, otherwise a parameter-validation denial, first if neither ID is set
	 * and then if the mode is missing.
	 */
	@Override
	public Outcome validate() {
		if(this.requestId == null) {
			String id;
			id = this.cardId;

			if(id == null) {
				return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Query ID null");
			}
		}

		if(this.mode == null) {
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Query mode null");
		} else {
			return null;
		}
	}
}
