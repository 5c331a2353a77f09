/*
 * Parses a five-byte instance identifier. The high and low nibbles of the first byte become two
 * small numbers, and the next four bytes become a string through ByteUtils.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

public class InstanceID implements Serializable
{
	public static final int PARSED_LENGTH = 5;
	
	private static final long serialVersionUID = 1L;
	
	private final byte keyId;
	private final byte iterationNum;
	private final String isamId;
	
	public InstanceID(int offset, byte[] data) 
	{
		// Example: a first byte of 0x5A gives keyId 5 from the high nibble and iterationNum 10
		// from the low nibble.
		this.keyId = (byte) ((data[offset] & 0xf0) >>> 4);
		offset++;
		
		// offset was already advanced, so offset - 1 reads the first byte again.
		this.iterationNum = (byte) (data[offset - 1] & (byte) 0x0f);
		// copyOfRange zero-pads the result if fewer than four bytes follow the first byte.
		this.isamId = ByteUtils.byteArrayToString(Arrays.copyOfRange(data, offset, offset + 4));
	}

	public String getISAMID()
	{
		
		return this.isamId;
	}

	public byte getIterationNum()
	{
		
		return this.iterationNum;
	}
	
	public byte getKID() 
	{
		
		return this.keyId;
	}

	@Override
	public String toString() 
	{
		
		return "InstanceID [Key ID=" + this.keyId + ", " +
	               "Iteration Number=" + this.iterationNum + ", " +
	               "ISAM ID=0x" + this.isamId + "]";
	}
}
