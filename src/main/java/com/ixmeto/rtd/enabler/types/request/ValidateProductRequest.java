/*
 * A ValidateProduct request naming a card, a card type and a product, with optional name-value
 * parameters; its setters return the same instance so calls can be chained.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "ValidateProduct")
class ValidateProductRequest extends ModifyRequest {
	private static final long serialVersionUID = 1L;
	/**
	 * Inline, so each Param sits directly under ValidateProduct, written as an element named after
	 * its key when sent through generateXML.
	 */
	@ElementList(inline = true)
	private List<Param> params = new ArrayList<>();
	@Element
	private String productName;

	public ValidateProductRequest() {
	}

	public ValidateProductRequest(String cardId, CardType type, String productName) {
		this.cardId = cardId;
		this.cardType = type;
		this.productName = productName;
	}

	/**
	 * Delegates to appendParam, so callers of the concrete class get the narrower return type for
	 * chaining.
	 */
	@Override
	public ModifyRequest addParam(String key, Object value) {
		ValidateProductRequest request;
		request = this.appendParam(key, value);
		return request;
	}

	public ValidateProductRequest appendParam(String key, Object value) {
		// The value is stored as its toString text, so appendParam("zone", 2) stores "2"; a null
		// value throws NullPointerException.
		this.params.add(new Param(key, value.toString()));
		return this;
	}

	public ValidateProductRequest setCardId(String id) {
		this.cardId = id;
		return this;
	}

	public ValidateProductRequest setCardType(CardType type) {
		this.cardType = type;
		return this;
	}

	public ValidateProductRequest setProductName(String productName) {
		this.productName = productName;
		return this;
	}

	/**
	 * Parent checks come first, and a missing product name is reported only when they pass.
	 */
	@Override
	public Outcome validate() {
		Outcome outcome = super.validate();

		if(outcome == null) {
			if(this.productName == null) {
				Outcome missingName = new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
				return missingName;
			} else {
				return null;
			}
		} else {
			return outcome;
		}
	}
}
