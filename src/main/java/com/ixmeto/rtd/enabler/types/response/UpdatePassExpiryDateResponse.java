package com.ixmeto.rtd.enabler.types.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@Root(name = "UpdatePassExpiryDateResponse")
public class UpdatePassExpiryDateResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1;
	@Element(required = false)
	private String identifier;
	@Element(required = false)
	private String expiryDateCurrent;

	public UpdatePassExpiryDateResponse() {
		super();
	}

	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Parses the current expiry date (yyyy-MM-dd). A parse failure is
	 * rethrown unchanged without being declared.
	 *
	 * @return the current expiry date
	 */
	public Calendar getExpiryDateCurrent() {

		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			// Clearing first drops the current time fields so that only the parsed date remains
			// set in the result.
			cal.clear();
			cal.setTime(formatter.parse(expiryDateCurrent));
			return cal;
		} catch (Throwable t) {
			// The generic rethrow lets a ParseException or a null date escape as-is from a method
			// that declares no checked exception.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Rethrows any throwable without having to declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
