/*
 * Extends InstanceID with an ISAM sequence number taken from the three bytes at offset+5 to
 * offset+7, so parsing ends PARSED_LENGTH bytes after offset. The key ID, iteration number and
 * ISAM ID come from InstanceID.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

public class IPEInstanceID extends InstanceID implements Serializable{

	//------------------------------------------------------------------------------------------- 
	private static final long serialVersionUID = 1L;
	//------------------------------------------------------------------------------------------- 
	public static final int PARSED_LENGTH = 8;
	
	private String isamSeqNum;
	
	//------------------------------------------------------------------------------------------- 
	
	public IPEInstanceID(int offset, byte[] data) {
		super(offset, data);
		// Copies bytes offset+5 through offset+7 and keeps the string that
		// ByteUtils.byteArrayToString returns for them; toString prints it after a 0x prefix.
		isamSeqNum = ByteUtils.byteArrayToString(Arrays.copyOfRange(data, offset + 5, offset + 8));
	}

	//------------------------------------------------------------------------------------------- 
	public String getISAMSeqNum() {
		final  String result = isamSeqNum;
		return result;
	}

	//------------------------------------------------------------------------------------------- 
	
	public String toString() {
	      // Combines the inherited InstanceID getters with the stored sequence number.
	      StringBuilder result = new StringBuilder("IPEInstanceID [Key ID=");
				result.append(getKID());
				result.append(", Iteration Number=");
				result.append(getIterationNum());
				result.append(", ISAM ID=0x");
				result.append(getISAMID());
				result.append(", ISAM Sequence Number=0x");
				result.append(isamSeqNum);
				result.append("]");
			      return  result.toString();
		
	}

}
