/*
 * Adds the creating ISAM ID and sequence number to a modify request and extends its validation to
 * require both.
 */
package com.ixmeto.rtd.enabler.types.request;

import com.ixmeto.rtd.enabler.types.Outcome;

import org.simpleframework.xml.Element;

public abstract class SpecificProductRequest extends ModifyRequest {
	private static final long serialVersionUID = 1L;
	@Element
	protected String creatingIsamId;
	@Element
	protected String creatingIsamSeqNum;

	protected SpecificProductRequest() {
	}

	/**
	 * Runs the parent checks first and returns their outcome if one failed; otherwise it reports a
	 * missing ISAM ID before a missing sequence number, and null means valid.
	 */
	@Override
	public Outcome validate() {
		Outcome outcome = super.validate();
		if(outcome == null) {
			if(this.creatingIsamId == null) {
				return new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "ISAM ID null");
			}

			if(this.creatingIsamSeqNum == null) {
				Outcome missingSeqNum = new Outcome(Outcome.State.START, Outcome.Code.DENIED_PARAMETER_VALIDATION, "ISAM sequence number null");
				return missingSeqNum;
			}

			return null;
		}

		return outcome;
	}
}
