package com.ixmeto.rtd.enabler.types.itso.valuerecord;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * <b>ITSO Value Record Type 22: Individual Passes</b>
 * <p>
 * Value Records of this type give the number of Individual Passes which remain
 * for use on this Ticket, the pass flags, the Stored Passes Expiry Date and
 * the Expiry Date of the current Individual Pass.
 */

public class VRType22 extends ValueRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private byte remainingPasses = 0;
	private byte passFlags = 0;
	private Calendar storedPassesExpiryDate = CalendarUtils.createITSOBaseDate();
	private Calendar currentPassExpiryDate = CalendarUtils.createITSOBaseDate();

	protected VRType22(int pointer, byte[] valueRecord) {
		super(pointer, valueRecord);

		// sliding window bytes, following the 10 byte common header
		int sliding1 = valueRecord[pointer + 10];
		// The bytes are widened to int with sign extension, so every later use masks them before
		// shifting.
		int sliding2 = valueRecord[pointer + 10 + 1];
		int sliding3 = valueRecord[pointer + 10 + 2];
		int sliding4 = valueRecord[pointer + 10 + 3];
		int sliding5 = valueRecord[pointer + 10 + 4];

		// 6 bits RemainingPasses
		this.remainingPasses = (byte) ((sliding1 & 0xFC) >>> 2);

		// 6 bits Flags
		this.passFlags = (byte) (((sliding1 & 0x03) << 4) | ((sliding2 & 0xF0) >>> 4));

		// 14 bits StoredPassesExpiryDate (days after the ITSO base date)
		int sPassesOffset = ((sliding2 & 0x0F) << 10);
		// The field spans three bytes: 4 bits, then 8, then 2, giving a day offset of 0 to 16383.
		sPassesOffset = sPassesOffset | (sliding3 & 0xFF) << 2;
		sPassesOffset = sPassesOffset | (sliding4 & 0xC0) >>> 6;

		// The offset is added to a fresh base date per field, so each field keeps its own
		// Calendar.
		this.storedPassesExpiryDate.add(Calendar.DAY_OF_MONTH, sPassesOffset);

		// 14 bits CurrentPassExpiryDate (days after the ITSO base date)
		int currPassOffset = ((sliding4 & 0x3F) << 8);
		currPassOffset = currPassOffset | (sliding5 & 0xFF);

		// An offset of zero leaves the date at the ITSO base date.
		this.currentPassExpiryDate.add(Calendar.DAY_OF_MONTH, currPassOffset);
	}

	public byte getNumRemainingPasses() {

		return this.remainingPasses;
	}

	public byte getValueFlags() {

		return this.passFlags;
	}

	/**
	 * The internal Calendar is returned, so changes made by callers alter this record.
	 */
	public Calendar getExpiryDateSP() {

		return this.storedPassesExpiryDate;
	}

	public Calendar getCurrentPassExpiry() {

		return this.currentPassExpiryDate;
	}

	/**
	 * Bit 0 of the 6-bit flags; bit 1 marks stored passes enabled.
	 */
	public boolean isAutoRenewEnabled() {

		return ByteUtils.isBitSet(this.passFlags, 0);
	}

	public boolean isStoredPassesEnabled() {

		return ByteUtils.isBitSet(this.passFlags, 1);
	}

	@Override
	public String toString() {
	
		String sb = "VRType22 [" +
				"RemainingPasses=" + this.remainingPasses + 
				", isAutoRenewEnabled=" + isAutoRenewEnabled() +
				", isStoredPassesEnabled=" + isStoredPassesEnabled() +
				", StoredPassesExpiryDate=" + CalendarUtils.getRTDSFormattedDateWithTime(this.storedPassesExpiryDate) +
				", CurrentPassExpiryDate=" + CalendarUtils.getRTDSFormattedDateWithTime(this.currentPassExpiryDate) +
				super.toString() + "]";
	
		return sb;
	}

}
