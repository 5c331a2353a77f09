package com.ixmeto.rtd.enabler.types;

/**
 * Checked exception carrying an Outcome that describes why the operation failed.
 */
public class RTDEException extends Exception {

	public RTDEException(Outcome outcome) {
		this.outcome = outcome;
	}

	public RTDEException(Outcome outcome, String detailMessage) {
		super(detailMessage);
		this.outcome = outcome;
	}

	public RTDEException(Outcome outcome, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.outcome = outcome;
	}

	public RTDEException(Outcome outcome, Throwable throwable) {
		super(throwable);
		this.outcome = outcome;
	}

	/**
	 * Attaches outcome state and code information to localized error message.
	 * 
	 * @return Localized exception message with outcome information.
	 */
	@Override
	public String getLocalizedMessage() {
		// Dereferences outcome, so constructing with a null Outcome makes this throw.
		return "(State=" + outcome.getState() + ", Code=" + outcome.getCode() + "): " + super.getLocalizedMessage();
	}

	private static final long serialVersionUID = 1L;
	/**
	 * Set by every constructor and never reassigned.
	 */
	private final Outcome outcome;

	/**
	 * Return the wrapped outcome instance.
	 */
	public Outcome getOutcome() {
		return outcome;
	}
}
