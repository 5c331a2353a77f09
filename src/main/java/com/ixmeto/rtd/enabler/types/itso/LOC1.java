/*
 * Parses a type byte, a length byte and that many payload bytes, which go to LOCE, and keeps a
 * copy of all length + 2 bytes.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

public class LOC1 implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private final byte[] fullLoc1;
	private final LOCE loce;
	
	public LOC1(int offset, byte[] data) 
	{
		final byte loceType = data[offset];
		offset++;
		
		final short loceLength = ByteUtils.b2s(data[offset]);
		offset++;
		
		this.loce = new LOCE(offset, data, loceType, loceLength);
		offset += loceLength;
		
		// The start is offset - (loceLength + 2), so the type and length bytes are included; e.g.
		// starting at 10 with length 3, bytes 10 to 14 are copied.
		this.fullLoc1 = Arrays.copyOfRange(data, offset - (loceLength + 2), offset);
	}

	public byte[] getFullLOC1()
	{
		
		// Returns a clone so callers cannot change the stored bytes.
		return (byte[]) this.fullLoc1.clone();
	}
	
	public LOCE getLOCE() 
	{
		
		return this.loce;
	}

	@Override
	public String toString()
	{
		
		// fullLoc1[1] is the raw length byte, printed as a signed value.
		return "LOC1 [" +
				"Length=" + this.fullLoc1[1] + ", " + 
				"LOCE=" + this.loce + ", " + 
				"Full LOC1=0x" + ByteUtils.byteArrayToString(this.fullLoc1) + "]"; 
	}
}
