package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;

import org.simpleframework.xml.Root;

/**
 * Serialised by Simple XML as the DeductStoredUse element. It carries what
 * {@link AddStoredUseRequest} carries; the server takes the uses off instead of adding them.
 */
@Root(name = "DeductStoredUse")
public class DeductStoredUseRequest extends AddStoredUseRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument constructor that Simple XML uses when it builds the object on read.
	 */
	public DeductStoredUseRequest() {
	}

	public DeductStoredUseRequest(String cardId, CardType cardType, String identifierId,
			String productName, int uses) {
		// AddStoredUseRequest keeps every field, including identifierId; only the root element
		// name differs.
		super(cardId, cardType, identifierId, productName, uses);
	}
}
