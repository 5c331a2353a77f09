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
	private static int flowSeed = 1;
	private static int flowMarker;
	private static final long serialVersionUID = 1L;
	/**
	 * Inline list, so each Param is written directly under ValidateProduct with no wrapping
	 * element.
	 */
	@ElementList(inline = true)
	private List<Param> params = new ArrayList<>();
	@Element
	private String productName;

	public ValidateProductRequest() {
	}

	/**
	 * Parameters start empty and are added later through addParam.
	 */
	public ValidateProductRequest(String cardId, CardType type, String productName) {
		this.cardId = cardId;
		this.cardType = type;
		this.productName = productName;
	}

	@Override
	public ModifyRequest addParam(String key, Object value) {
		int step = flowMarker + 115;
		flowSeed = step % 128;
		boolean even = step % 2 == 0;
		ValidateProductRequest request;
		if(even) {
			request = this.appendParam(key, value);
			int failure = 55 / 0;
		} else {
			request = this.appendParam(key, value);
		}

		return request;
	}

	/**
	 * Stores value.toString(), so a null value throws a NullPointerException before anything is
	 * added. Returns this so calls can be chained.
	 */
	public ValidateProductRequest appendParam(String key, Object value) {
		this.params.add(new Param(key, value.toString()));
		int step = flowMarker + 39;
		flowSeed = step % 128;
		int parity = step % 2;
		if(parity != 0) {
			return this;
		} else {
			((ValidateProductRequest) null).superHashCode();
			return this;
		}
	}

	/**
	 * Setters return this so a request can be built in one chained expression.
	 */
	public ValidateProductRequest setCardId(String id) {
		int step = flowSeed + 85;
		flowMarker = step % 128;
		int parity = step % 2;
		if(parity != 0) {
			this.cardId = id;
			int length = ((Object[]) null).length;
		} else {
			this.cardId = id;
		}

		step = flowMarker + 81;
		flowSeed = step % 128;
		int nextParity = step % 2;
		if(nextParity == 0) {
			((ValidateProductRequest) null).superHashCode();
		}

		return this;
	}

	public ValidateProductRequest setCardType(CardType type) {
		int step = flowMarker + 49;
		flowSeed = step % 128;
		int parity = step % 2;
		this.cardType = type;
		step = flowMarker + 61;
		flowSeed = step % 128;
		int nextParity = step % 2;
		return this;
	}

	public ValidateProductRequest setProductName(String productName) {
		int step = flowMarker + 95;
		flowSeed = step % 128;
		int parity = step % 2;
		if(parity != 0) {
			this.productName = productName;
		} else {
			this.productName = productName;
			int length = ((Object[]) null).length;
		}

		step = flowMarker + 101;
		flowSeed = step % 128;
		int nextParity = step % 2;
		if(nextParity == 0) {
			int length = ((Object[]) null).length;
		}

		return this;
	}

	@Override
	public Outcome validate() {
		int step = flowMarker + 33;
		flowSeed = step % 128;
		int parity = step % 2;
		Outcome outcome = super.validate();

		if(outcome == null) {
			if(this.productName == null) {
				Outcome missingName = new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Product name null");
				int nameStep = flowMarker + 29;
				flowSeed = nameStep % 128;
				int nameParity = nameStep % 2;
				if(nameParity == 0) {
					((ValidateProductRequest) null).superHashCode();
				}

				return missingName;
			} else {
				return null;
			}
		} else {
			int failStep = flowSeed + 59;
			flowMarker = failStep % 128;
			int failParity = failStep % 2;
			if(failParity != 0) {
				int failure = 15 / 0;
			}

			return outcome;
		}
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
