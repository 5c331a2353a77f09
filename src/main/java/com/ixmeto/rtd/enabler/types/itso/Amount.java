package com.ixmeto.rtd.enabler.types.itso;

import java.io.Serializable;

/**
 * <p>
 * The amount units exchanged during a transaction conducted on an Itso parcel
 * or by means of prepaid credit held by an Itso parcel are represented by an
 * Amount. An amount comprises an integer quantity of these units. The amount
 * units employed and the allocation of one or more byte codes to a range of
 * values is determined by an Amount Definition.
 * </p>
 * 
 */
public class Amount
implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ITSOCodeResolver.PaymentMeansCode paymentMeansCode;

	private final short salesTax;

	private final byte currencyCode;

	private final int amount;

	public Amount(
		final byte paymentMeansCode,
		final short salesTax,
		final byte currencyCode,
		final int amount) {
		// The byte is used as an ordinal into PaymentMeansCode, so reordering the enum constants
		// changes which payment means each code maps to. A negative code or one past the last
		// constant throws ArrayIndexOutOfBoundsException.
		this.paymentMeansCode = ITSOCodeResolver.PaymentMeansCode.values()[paymentMeansCode];
		this.salesTax = salesTax;
		this.currencyCode = currencyCode;
		this.amount = amount;
	}

	public int getAmount() {
		return this.amount;
	}

	public byte getCurrencyCode() {
		return this.currencyCode;
	}

	/**
	 * <p>
	 * Determines the medium used to make payment.
	 * </p>
	 * 
	 * @return The method of payment.
	 */
	public ITSOCodeResolver.PaymentMeansCode getMethodOfPayment() {
		return this.paymentMeansCode;
	}

	public short getSalesTax() {
		return this.salesTax;
	}

	@Override
	public String toString() {
		return "Amount [MethodOfPayment=" + this.paymentMeansCode + ", SalesTax=" + this.salesTax
			+ ", CurrencyCode=" + this.currencyCode + ", Amount=" + this.amount + "]";
	}

}
