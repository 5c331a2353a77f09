package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

/**
 * This file contains the half-day of week flags.  Each half day has its own accessor method.
 *
 */
public class HalfDayOfWeek implements Serializable {
	
	//--------------------------------------------------------------------------------------------------

	private static final long serialVersionUID = 1L;

	/**
	 * Packed flag word kept exactly as given. Bit numbers are passed to ByteUtils.isBitSet, so the
	 * bit order follows that helper.
	 */
	private final int bits;
	
	/**
	 * Constructor for the class.
	 * @param data the half-day flag bits
	 */
	public HalfDayOfWeek(int data) {
		this.bits = data;
	}

	/**
	 * Indicates if the Friday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isFridayFirst() {
		// The Friday first half day is read from bit 7.
		final boolean result = ByteUtils.isBitSet(this.bits, 7);		

		return result;
	}

	/**
	 * Indicates if the Friday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isFridaySecond() {
		// The Friday second half day is read from bit 6, next to the first half at bit 7.
		return ByteUtils.isBitSet(bits, 6);			
	}

	/**
	 * Indicates if the Monday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */

	public boolean isMondayFirst() {
		// The Monday first half day is read from bit 15. Its second half is at bit 14, so each day
		// keeps a pair of neighbouring bits.
		final boolean result = ByteUtils.isBitSet(this.bits, 15);

		return result;
	}

	/**
	 * Indicates if the Monday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isMondaySecond() {
		// The Monday second half day is read from bit 14.
		final boolean result = ByteUtils.isBitSet(this.bits, 14);
		return result;
	}

	/**
	 * Indicates if the Saturday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */

	public boolean isSaturdayFirst() {
		final boolean result;
		// The Saturday first half day is read from bit 5.
		result = ByteUtils.isBitSet(this.bits, 5);	
		return result;
	}	

	/**
	 * Indicates if the Saturday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isSaturdaySecond() {
		// The Saturday second half day is read from bit 4.
		return ByteUtils.isBitSet(this.bits, 4);	
	}

	/**
	 * Indicates if the Special Days half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isSpecialDaysFirst() {
		// The Special Days pair sits in the lowest two bits. The first half is bit 1.
		final boolean result = ByteUtils.isBitSet(this.bits, 1);

			return result;
	}

	/**
	 * Indicates if the Special Days half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isSpecialDaysSecond() {
		// The Special Days second half is bit 0.
		final boolean result = ByteUtils.isBitSet(this.bits, 0);

		return result;			
	}

	/**
	 * Indicates if the Sunday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isSundayFirst() {
		// The Sunday first half day is read from bit 3.
		return ByteUtils.isBitSet(this.bits, 3);			
	}

	/**
	 * Indicates if the Sunday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isSundaySecond() {
		// The Sunday second half day is read from bit 2.
		final boolean result = ByteUtils.isBitSet(this.bits, 2);

		return result;			
	}

	/**
	 * Indicates if the Thursday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isThursdayFirst() {
		// The Thursday first half day is read from bit 9.
		return ByteUtils.isBitSet(this.bits, 9);
	}

	/**
	 * Indicates if the Thursday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isThursdaySecond() {
		// The Thursday second half day is read from bit 8.
		return ByteUtils.isBitSet(this.bits, 8);			
	}

	/**
	 * Indicates if the Tuesday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isTuesdayFirst() {
		final boolean result;
		// The Tuesday first half day is read from bit 13.
		result =  ByteUtils.isBitSet(this.bits, 13);						

		return result;			
	}

	/**
	 * Indicates if the Tuesday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isTuesdaySecond() {
		// The Tuesday second half day is read from bit 12.
		return ByteUtils.isBitSet(this.bits, 12);		
	}

	/**
	 * Indicates if the Wednesday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isWednesdayFirst() {
		final boolean result;
		// The Wednesday first half day is read from bit 11.
		result = ByteUtils.isBitSet(this.bits, 11);

			return result;			
	}

	/**
	 * Indicates if the Wednesday half day is available in this field.
	 * @return true if it is available, otherwise false.
	 */
	public boolean isWednesdaySecond() {
			// The Wednesday second half day is read from bit 10.
			return ByteUtils.isBitSet(this.bits, 10);
	}	

}
