package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serialised by Simple XML as the UpdatePassExpiryDate element: the pass that the ISAM id and
 * sequence number of {@link SpecificProductRequest} name gets a new expiry date (yyyy-MM-dd).
 */
@Root(name = "UpdatePassExpiryDate")
public class UpdatePassExpiryDateRequest extends SpecificProductRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Optional, so a null date is left out of the written XML instead of failing serialisation;
	 * validate reports it.
	 */
	@Element(required = false)
	private String expiryDate;

	/**
	 * Inline list, so each Param is written directly under UpdatePassExpiryDate.
	 */
	@ElementList(inline = true, required = false)
	private List<Param> params = new ArrayList<>();

	public UpdatePassExpiryDateRequest(String cardId, CardType cardType, String creatingIsamId,
			String creatingIsamSeqNum, Calendar expiryDate) {
		this.cardId = cardId;
		this.cardType = cardType;
		this.creatingIsamId = creatingIsamId;
		this.creatingIsamSeqNum = creatingIsamSeqNum;
		// The Calendar is turned into a yyyy-MM-dd string once, here; validate only checks that
		// string.
		this.expiryDate = CalendarUtils.getRTDSFormattedDate(expiryDate);
	}

	/**
	 * Stores value.toString(), so a null value throws a NullPointerException.
	 */
	@Override
	public UpdatePassExpiryDateRequest addParam(String name, Object value) {
		this.params.add(new Param(name, value.toString()));
		return this;
	}

	/**
	 * The checks of {@link SpecificProductRequest} run first; then the new expiry date must be set.
	 */
	@Override
	public Outcome validate() {
		Outcome outcome = super.validate();
		// The date is checked only when the inherited checks pass, so their outcome takes
		// precedence.
		if (outcome == null && this.expiryDate == null) {
			// A denial at the START state, which is how the Request contract reports a failed
			// check.
			return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "Expiry date null");
		}
		return outcome;
	}
}
