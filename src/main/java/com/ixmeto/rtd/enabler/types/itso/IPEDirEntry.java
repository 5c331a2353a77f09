package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.util.Calendar;

/**
 * Directory entry of an IPE: owner, type, value group flag and expiry date, and the state that
 * the sector chain table gives the product.
 */
public class IPEDirEntry extends DirEntry {

	private static final long serialVersionUID = 1L;

	/**
	 * State of a product, from the end of its chain in the sector chain table.
	 */
	public enum ProductState {
		UNUSED, VALID, BLOCKED
	}

	/** Set by the directory once the sector chain table is read. */
	ProductState state = ProductState.VALID;

	public IPEDirEntry(byte[] data, int offset, int index) {
		super(data, offset, index);
	}

	@Override
	public int getIPEStartingSector() {
		// Entry 0 points to sector 1, so each product starts one sector past its index.
		return getIndex() + 1;
	}

	/**
	 * @return the owner, with 8192 added when the extension flag is set
	 */
	public int getOID() {
		// 13 bits give 0-8191; with the flag set, the result is 8192-16383.
		return (int) bits(1, 13) + (isExtendedOID() ? 8192 : 0);
	}

	public boolean isExtendedOID() {
		return bits(0, 1) == 1;
	}

	@Override
	public short getTYP() {
		return (short) bits(14, 5);
	}

	public short getPTYP() {
		return (short) bits(19, 5);
	}

	public boolean getHasValueGroup() {
		return bits(24, 1) == 1;
	}

	public boolean isOwnerOnOtherIIN() {
		return bits(25, 1) == 1;
	}

	/**
	 * @return the last day the product is valid
	 */
	public Calendar getExpiryDate() {
		// The last 14 bits of the entry, bits 26-39, hold the date.
		return CalendarUtils.createITSODate((int) bits(26, 14));
	}

	public ProductState getState() {
		return state;
	}
}
