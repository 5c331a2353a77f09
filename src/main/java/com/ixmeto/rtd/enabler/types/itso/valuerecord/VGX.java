package com.ixmeto.rtd.enabler.types.itso.valuerecord;

import java.io.Serializable;

public class VGX implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Header is two bytes: top 6 bits of the first byte are the length, its low 2 bits plus the
	 * next byte form the 10-bit vgxRef.
	 */
	protected VGX(int offset, byte[] rawContent) {
		length = (byte) ((rawContent[offset] & 0xFC) >>> 2);
		int currIndex = offset + 1;
		vgxRef = (short) (((rawContent[offset] & 0x03) << 8)
				| (rawContent[currIndex++] & 0xFF));
		int tmp = (vgxRef & 0x300) >>> 8;
		// The top two bits of vgxRef pick the layout: 0 keeps its low byte as the number, 1 reads
		// one more byte, others have no number.
		switch (tmp) {
		case 0:
			vgxRefNum = vgxRef & 0xFF;
			break;
		case 1:
			vgxRefNum = (rawContent[currIndex++] & 0xFF)
					| ((vgxRef & 0xFF) << 8);
			break;
		default: // no reference number for the remaining 2-bit values
			vgxRefNum = 0;
			break;
		}
		// Bytes consumed, 2 or 3; subclasses start reading right after this.
		size = currIndex - offset;
	}

	protected final int getSize() {
		return size;
	}

	/** vgxLen (6 bits) */
	public byte getVGXLength() {
		return length;
	}

	/** vgxRef (bit 0..9) */
	public short getVGXRef() {
		return vgxRef;
	}

	/** vgxRefNum */
	public int getVGXRefNum() {
		return vgxRefNum;
	}

	@Override
	public String toString() {
		return "length=" + length + ", VGXRef=" + vgxRef + ", VGXRefNum="
				+ vgxRefNum;
	}

	/** vgxLen = 6 bit length value */
	private byte length = 0;

	/** vgxRef (10 bits) */
	private short vgxRef = 0;;

	/** vgxRefNum */
	private int vgxRefNum = 0;

	/** number of bytes read from the raw content */
	protected int size = 0;
}
