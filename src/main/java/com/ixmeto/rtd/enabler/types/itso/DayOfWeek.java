package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

/**
 * <p>
 * A day type definition allocates a day type to a set of valid days of the
 * week. There are two different day type definitions, "calendar dependent" (a
 * day of the week), and "seasonal" (e.g. school term), which are required to be
 * defined for all day type groups within all fares tables. A day type allocated
 * to a calendar dependent day may only be applied on any of the days of the
 * week for which it has been allocated. A day type allocated to a seasonal day
 * type may only be applied on those days that are allocated to the seasonal day
 * type and also one of the valid days of the week.
 * </p>
 * 
 */
public class DayOfWeek
implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * <p>
	 * Bit field of the day type; each bit marks a day (or the special days) on
	 * which the day type is valid.
	 * </p>
	 */
	private final short dayBits;

	/**
	 * Bits 7 down to 1 mark Monday through Sunday in that order, and bit 0 marks special days. For
	 * example, 0x83 (1000 0011) is valid on Monday, Sunday and special days. Bits 8 to 15 are not
	 * read by any accessor.
	 */
	public DayOfWeek(final short dayBits) {
		this.dayBits = dayBits;
	}

	/**
	 * @return If the day type is valid on a Friday.
	 * @see #dayBits
	 */
	public boolean isFriday() {
		return ByteUtils.isBitSet(dayBits, 3);
	}

	/**
	 * @return If the day type is valid on a Monday.
	 * @see #dayBits
	 */
	public boolean isMonday() {
		return ByteUtils.isBitSet(dayBits, 7);
	}

	/**
	 * @return If the day type is valid on a Saturday.
	 * @see #dayBits
	 */
	public boolean isSaturday() {
		return ByteUtils.isBitSet(dayBits, 2);
	}

	/**
	 * @return If the day type is valid on special days.
	 * @see #dayBits
	 */
	public boolean isSpecialDays() {
		// Bit 0 is the lowest bit. It stands for special days rather than a weekday, so it is
		// checked separately from the seven day bits.
		return ByteUtils.isBitSet(dayBits, 0);
	}

	/**
	 * @return If the day type is valid on a Sunday.
	 * @see #dayBits
	 */
	public boolean isSunday() {
		return ByteUtils.isBitSet(dayBits, 1);
	}

	/**
	 * @return If the day type is valid on a Thursday.
	 * @see #dayBits
	 */
	public boolean isThursday() {
		return ByteUtils.isBitSet(dayBits, 4);
	}

	/**
	 * @return if the day type is valid on a Tuesday.
	 * @see #dayBits
	 */
	public boolean isTuesday() {
		return ByteUtils.isBitSet(dayBits, 6);
	}

	/**
	 * @return If the day type is valid on a Wednesday.
	 * @see #dayBits
	 */
	public boolean isWednesday() {
		return ByteUtils.isBitSet(dayBits, 5);
	}
}
