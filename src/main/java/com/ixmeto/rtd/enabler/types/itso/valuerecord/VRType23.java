package com.ixmeto.rtd.enabler.types.itso.valuerecord;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

/**
 * <b>ITSO Value Record Type 23: Individual Rides</b>
 * <p>
 * Value Records of this type give the number of Individual Rides which remain
 * for use on this Ticket, the number of Transfers, and the ride flags.
 */


public class VRType23 extends ValueRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private final short countRemainingRides;
	private final short countTransfers;
	private final short ridesFlags;
	
	protected VRType23(int positionPointer, byte[] valueRecord) {
		super(positionPointer, valueRecord);
		
		// sliding window, following the 10 byte common header
		int sliding = positionPointer + 10;		
		
		// 8 bits countRemainingRides
		this.countRemainingRides = ByteUtils.b2s(valueRecord[sliding]);
		
		sliding++;		
		
		// 8 bits countTransfers
		this.countTransfers = ByteUtils.b2s(valueRecord[sliding]);
	
		// Each field is one whole byte, so the window advances one byte at a time.
		sliding++;
		
		// 8 bits ridesFlags
		this.ridesFlags = ByteUtils.b2s(valueRecord[sliding]);
	}
	
	public short getCountRemainingRides() {
		return this.countRemainingRides;
	}

	public short getCountTransfers() {
		return this.countTransfers;
	}

	public short getValueFlags() {
		return this.ridesFlags;
	}

	/**
	 * Flag bits are read from the unsigned rides flags byte; bit 0 is auto renew and bit 1 marks
	 * the ticket used.
	 */
	public boolean isAutoRenewEnabled() {
		return ByteUtils.isBitSet(this.ridesFlags, 0);
	}

	public boolean isUsed() {
		return ByteUtils.isBitSet(this.ridesFlags, 1);
	}

	@Override
	public String toString() {
		
		String sb = "VRType23 [" +
			"RemainingRides=" + this.countRemainingRides +
			", Transfers=" + this.countTransfers +
			", isAutoRenewEnabled=" + isAutoRenewEnabled() +
			", isUsed=" + isUsed() +
			super.toString() + "]";
		
		return sb;
	}
}
