package com.ixmeto.rtd.enabler.types.itso.valuerecord;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;

/**
 * <b>ITSO Value Record Type 24</b>
 * <p>
 * Value Records of this type give the number of Journeys which remain for use
 * on this Ticket, the number of Transfers remaining, whether or not the
 * Journey part has been used, and the number of reservations.
 */

public class VRType24 extends ValueRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private short journeysRemaining = 0;
	private short transfersRemaining = 0;
	private boolean journeyPartUsed = false;
	private byte numReservations = 0;

	protected VRType24(int pointer, byte[] valueRecord) {
		super(pointer, valueRecord);
		
		// following the 10 byte common header
		int sliding = pointer + 10;		
		
		// 8bits journeysRemaining
		this.journeysRemaining = ByteUtils.b2s(valueRecord[sliding]);
		sliding++;
		
		// 11bits transfersRemaining
		this.transfersRemaining = (short) (((valueRecord[sliding] & 0xFF) << 3) | ((valueRecord[sliding + 1] & 0xE0) >>> 5));
 
		// 1bit journeyPartUsed
		this.journeyPartUsed = ByteUtils.isBitSet(valueRecord[sliding + 1], 4);
		
		// 4bits numReservations
		this.numReservations = (byte) (valueRecord[sliding + 1] & 0x0F);
	}

	public short getJourneysRemaining() {
		return journeysRemaining;
	}

	/**
	 * The value is at most 2047, so widening the short to int changes nothing.
	 */
	public int getTransfersRemaining() {
		return transfersRemaining;
	}

	public boolean isJourneyPartUsed() {
		return journeyPartUsed;
	}

	public byte getNumReservations() {
		return numReservations;
	}

	@Override
	public String toString() {
		
		String sb = "VRType24 [" + 
			"journeysRemaining=" + this.journeysRemaining + 
			", transfersRemaining=" + this.transfersRemaining + 
			", journeyPartUsed=" + this.journeyPartUsed + 
			", numReservations=" + this.numReservations + 
			super.toString() + "]";
		
		return sb;
	}

}
