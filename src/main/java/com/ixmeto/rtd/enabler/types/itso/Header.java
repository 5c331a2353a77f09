/*
 * Holds the two-byte header at the start of a shell: a 6-bit length, a 6-bit bitmap and a 4-bit
 * format revision, all unpacked once by the constructor.
 */
package com.ixmeto.rtd.enabler.types.itso;

import java.io.Serializable;

public class Header implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int HEADER_LEN = 2;

	private byte length = 0;
	
	private byte bitMap = 0;
	private byte formatRevision = 0;
	
	/**
	 * For bytes 0x2D 0x73, length is 0x2D>>>2 = 11, bitMap is (0x2D&3)<<4 | 7 = 23, and
	 * formatRevision is 3. The post-increment moves the read from the first byte to the second
	 * partway through the bitMap expression.
	 */
	public Header(byte[] data, int offset) {
		 length = (byte) ((data[offset] & 0xfc) >>> 2 & 0x3F);		
		 bitMap = (byte) ((data[offset++] & 0x03) << 4 | (data[offset] & 0xf0) >>> 4);
		 formatRevision = (byte) (data[offset] & 0x0f);		
	}

	public byte getBitMap() {
		final byte result = this.bitMap;

		return result;
	}

	public byte getFormatRevision() {
		byte result = formatRevision;
		
		return result;	

	}

	public byte getLength() {
			final byte result = length;

			return result;	
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		result.append("Header [length=");
		result.append(length);
		result.append(", bitMap=");
		result.append(bitMap);
		result.append(", formatRevision=");
		result.append(formatRevision);
		result.append("]");		
		
	      return result.toString(); }
}
