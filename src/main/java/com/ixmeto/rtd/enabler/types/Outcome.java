package com.ixmeto.rtd.enabler.types;

import java.io.Serializable;

/**
 * The result of an enabler operation: the stage it reached, a code saying how it ended, and an
 * optional message with the detail.
 */
public class Outcome implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The stage an operation had reached when its outcome was decided.
	 */
	public enum State {
		START,
		REQUEST,
		DOWNLOAD
	}

	/**
	 * How an operation ended.
	 */
	public enum Code {
		DENIED_PARAMETER_VALIDATION,
		ERROR_CM_APDU_SW,
		ERROR_CM_IO,
		ERROR_CM_NOT_PRESENT,
		ERROR_CM_UNSUPPORTED,
		ERROR_RTD_CARD_NOT_SUPPORTED,
		ERROR_RTD_ISAM_ALLOCATION_ERROR,
		ERROR_RTD_ISAM_ERROR,
		SUCCESS,
		DENIED_ISRN_INVALID,
		DENIED_PRODUCT_INVALID,
		DENIED_BLOCKED_ORIGINATOR,
		DENIED_UNKNOWN_ORIGINATOR,
		DENIED_VGXREF_REQUIRED,
		DENIED_XML_INVALID,
		DENIED_PRODUCT_UNSUITABLE_FOR_CM,
		DENIED_PRODUCT_UNKNOWN,
		DENIED_ALREADY_CARRIED_OUT,
		DENIED_REQUEST_ID_INVALID,
		DENIED_DUPLICATE_REQUEST_ID,
		ERROR_CM_WRONG_CARD,
		ERROR_RTD_CARD_BLOCKED,
		ERROR_RTD_CARD_CORRUPT,
		ERROR_RTD_CARD_EXPIRED,
		ERROR_RTD_NOT_ALL_REQUESTS_PERFORMED,
		ERROR_RTD_NO_TRANSACTION,
		ERROR_RTD_REPRESENT,
		ERROR_RTD_REQUEST_DETAILS_REQUIRED,
		ERROR_RTD_SERVER,
		ERROR_RTD_UNSPECIFIED
	}

	/**
	 * May be null: the card classes build outcomes with no state when a card can't be read.
	 */
	private final State state;
	private final Code code;
	private final String message;

	/**
	 * Leaves the message null, and toString then leaves the Message part out.
	 */
	public Outcome(State state, Code code) {
		this(state, code, null);
	}

	public Outcome(State state, Code code, String message) {
		this.state = state;
		this.code = code;
		this.message = message;
	}

	public State getState() {
		return state;
	}

	public Code getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * ISAM faults lie with the server's secure module, not with the card or the request, so the
	 * same request may succeed when tried again.
	 */
	public boolean isRetryable() {
		// Only ERROR_RTD_ISAM_ALLOCATION_ERROR (case 1) and ERROR_RTD_ISAM_ERROR (case 2) have
		// case numbers; every other code maps to 0 and returns false.
		switch (SwitchMaps.CODE[code.ordinal()]) {
		case 1:
		case 2:
			return true;
		default:
			return false;
		}
	}

	@Override
	public String toString() {
		return "Outcome [State=" + state + ", Code=" + code + (message == null ? "" : ", Message=" + message) + "]";
	}

	/**
	 * Case numbers of the Code constants for the switch in isRetryable().
	 */
	private static final class SwitchMaps {

		/**
		 * One slot per Code, sized from values(), so every ordinal has a slot; slots that are
		 * never set stay 0.
		 */
		static final int[] CODE = new int[Outcome.Code.values().length];

		static {
			try {
				// Each lookup is guarded by NoSuchFieldError, so a missing constant leaves its slot at
				// 0 instead of failing class initialisation.
				CODE[Outcome.Code.ERROR_RTD_ISAM_ALLOCATION_ERROR.ordinal()] = 1;
			} catch (NoSuchFieldError localNoSuchFieldError) {
			}

			try {
				CODE[Outcome.Code.ERROR_RTD_ISAM_ERROR.ordinal()] = 2;
			} catch (NoSuchFieldError localNoSuchFieldError1) {
			}
		}
	}
}
