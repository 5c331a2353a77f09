package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;

import org.simpleframework.xml.Root;

/**
 * Serialised by Simple XML as the DeductSTRValue element. It carries what {@link AddSTRRequest}
 * carries (product name and Value parameter); the server takes the value off instead of adding it.
 */
@Root(name = "DeductSTRValue")
public class DeductSTRRequest extends AddSTRRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument constructor that Simple XML uses when it builds the object on read.
	 */
	public DeductSTRRequest() {
	}

	public DeductSTRRequest(String cardId, CardType cardType, String productName, int value) {
		// AddSTRRequest keeps every field; only the root element name differs.
		super(cardId, cardType, productName, value);
	}
}
