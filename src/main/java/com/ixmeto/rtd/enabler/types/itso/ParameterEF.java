/*
 * Extracts card parameters from a list of tag-length-value elements, setting one group of fields
 * per recognised tag and keeping the defaults for tags that never appear. The byte-array
 * constructor parses TLVs starting at offset and passes them to the list constructor, which does
 * all the field assignment. The two DF tags also record in selectMethod which one was seen last,
 * and getITSODF, getITSODFString, the isSelect methods and toString all branch on that choice.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.tlv.DefaultTlvParser;
import com.ixmeto.rtd.enabler.common.tlv.TlvElement;

import java.io.Serializable;
import java.util.List;

public class ParameterEF implements Serializable 
{
	public static final byte MUTUAL_AUTHENTICATION_ALGORITHM_SUPPORT = (byte) 0xC1;
	public static final byte VERIFY_COMMAND_PARAMETER = (byte) 0xC2;
	public static final byte STORAGE_EF_SHORT_FILE_ID = (byte) 0xC3;
	public static final byte DIRECTORY_SIZE = (byte) 0xC4;
	public static final byte ANTI_TEAR_MECHANISM = (byte) 0xC5;
	public static final byte ITSO_DF_FILE_ID = (byte) 0xC6;
	public static final byte ITSO_DF_PATH = (byte) 0xC7;
	
	public static final byte SOFTWARE_ANTI_TEAR_REQ = 0x01;
	
	public static final byte DES_8K_8C = 0x01;
	public static final byte TDES_16K_8C = 0x02;	
	public static final byte SM_MAC_TDES_16K_8C = 0x03;
	
	private static final long serialVersionUID = 1L;

	/**
	 * These fields keep their initial values when their tag is absent: the storage short FID
	 * defaults to 0x01 and the directory size to 0x60.
	 */
	private short authAlgType = 0;
	private short authP1  = 0;
	private short extAuthP2 = 0;
	private short intAuthP2 = 0;
	private short verifyP1 = 0;
	private short verifyP2 = 0;
	
	private short storageEFShortFID = 0x01;
	private short dirSize = 0x60;
	private short antiTearMech = 0;
	
	/**
	 * Stays zero until a DF tag is seen, so both isSelectByFID and isSelectByPath return false for
	 * a list with neither tag.
	 */
	private byte selectMethod = 0;
	private byte[] itsoDFFID = null;
	private byte[] itsoDFPath = null;
	
	private final byte[] fullParamEF;
	
	public ParameterEF(final byte[] data, final int offset)
	{
		this(data, new DefaultTlvParser().parse(data, offset));
	}
	
	/**
	 * Elements with unrecognised tags fall through the switch and are ignored, and a repeated tag
	 * overwrites the earlier values.
	 */
	public ParameterEF(final byte[] data, final List<TlvElement> tlvElements)
	{
		for (TlvElement tlvElement : tlvElements) 
		{

			switch (tlvElement.getTag()) 
			{
				case MUTUAL_AUTHENTICATION_ALGORITHM_SUPPORT:
					tlvElement.assertLength(4);
					// Casting a byte to short sign-extends, so a data byte 0x80 is stored as -128,
					// not 128.
					this.authAlgType = (short) tlvElement.getData()[0];
					this.authP1 = (short) tlvElement.getData()[1];
					this.extAuthP2 = (short) tlvElement.getData()[2];
					this.intAuthP2 = (short) tlvElement.getData()[3];
					break;
				
				case VERIFY_COMMAND_PARAMETER:
					tlvElement.assertLength(2);
					this.verifyP1 = (short) tlvElement.getData()[0];
					this.verifyP2 = (short) tlvElement.getData()[1];
					break;
					
				
				case STORAGE_EF_SHORT_FILE_ID:
					this.storageEFShortFID = tlvElement.asByte();
					break;
					
				case DIRECTORY_SIZE:
					this.dirSize = tlvElement.asByte();
					break;
					
				case ANTI_TEAR_MECHANISM:
					this.antiTearMech = tlvElement.asByte();
					break;
				
				// If both DF tags are present, both arrays are kept, but selectMethod follows
				// whichever came later.
				case ITSO_DF_PATH:
					this.selectMethod = tlvElement.getTag();
					this.itsoDFPath = tlvElement.getData();
					break;
					
				case ITSO_DF_FILE_ID:
					this.selectMethod = tlvElement.getTag();
					this.itsoDFFID = tlvElement.getData();
					break;
			}
		}

		// Keeps the caller's array itself, not a copy; getFullParamEF clones it on the way out.
		this.fullParamEF = data;
	}
	
	public short getAntiTearMech()
	{
		
		return this.antiTearMech;
	}
	
	public short getAuthAlgType()
	{
		
		return this.authAlgType;
	}
	
	public short getAuthP1()
	{
		
		return this.authP1;
	}
	
	public short getDirSize()
	{
		
		return this.dirSize;
	}
	
	public short getExtAuthP2()
	{
		
		return this.extAuthP2;
	}
	
	public byte[] getFullParamEF()
	{
		
		return (byte[]) this.fullParamEF.clone();
	}
	
	/**
	 * Any select method other than by FID, including none, returns the path.
	 */
	public byte[] getITSODF()
	{
		if (isSelectByFID())
		{
			return getITSODFFID();
			
		}else
		{
			return getITSODFPath();
		}
	}
	
	public byte[] getITSODFFID()
	{
		
		return (byte[]) this.itsoDFFID.clone();
	}
	
	public byte[] getITSODFPath()
	{
		
		return (byte[]) this.itsoDFPath.clone();
	}
	
	/**
	 * Returns null when the array for the chosen method was never set. Otherwise each byte becomes
	 * two lowercase hex digits, e.g. bytes 0x3F,0x00 give "0x3f00".
	 */
	public String getITSODFString(){
		
		StringBuilder signature = new StringBuilder();
		signature.append("0x");
		
		if (isSelectByFID()) 
		{
			if (this.itsoDFFID == null)
			{
				return null;
			}
			
			for (byte b : this.itsoDFFID) 
			{
				signature.append(String.format("%02x", b));
			}
			
		}else
		{
			if (this.itsoDFPath == null)
			{
				return null;
			}
			
			for (byte b : this.itsoDFPath) 
			{
				signature.append(String.format("%02x", b));
			}
		}
		
		return signature.toString().trim();
	}
	
	public short getIntAuthP2()
	{
		
		return this.intAuthP2;
	}
	
	public short getSelectMethod()
	{
		
		return ByteUtils.b2s(this.selectMethod);
	}
	
	public short getStorageEFShortFID()
	{
		
		return this.storageEFShortFID;
	}
	
	public short getVerifyP1()
	{
		
		return this.verifyP1;
	}
	
	public short getVerifyP2()
	{
		
		return this.verifyP2;
	}
	
	public boolean isSelectByFID()
	{
		
		// selectMethod holds the raw tag byte, so this compares tags directly.
		return ITSO_DF_FILE_ID == this.selectMethod;
	}
	
	public boolean isSelectByPath()
	{
		
		return ITSO_DF_PATH == this.selectMethod;
	}
	
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
	
		sb.append("ParameterEF [");
		sb.append("authAlg=");
		sb.append(this.authAlgType);
		sb.append(", authP1=");
		sb.append(this.authP1);
		sb.append(", extAuthP2=");
		sb.append(this.extAuthP2);
		sb.append(", intAuthP2=");
		sb.append(this.intAuthP2);
		sb.append(", verifyP1=");
		sb.append(this.verifyP1);
		sb.append(", verifyP2=");
		sb.append(this.verifyP2);
		sb.append(", storageEFShortFID=");
		sb.append(this.storageEFShortFID);
		sb.append(", dirSize=");
		sb.append(this.dirSize);
		sb.append(", antiTearMech=");
		sb.append(this.antiTearMech);
		sb.append(", selectMethod=");
		// "Unknown" is printed when no DF tag was parsed.
		sb.append(isSelectByFID() ? "by FID, " : (isSelectByPath() ? "by Path, " : "Unknown, " ));
		
		if (this.itsoDFFID != null)
		{
			sb.append("itsoDFFID=");
			sb.append("0x");
			sb.append(ByteUtils.byteArrayToString(this.itsoDFFID));
			sb.append(", ");
		}
		
		if (this.itsoDFPath != null)
		{
			sb.append("itsoDFPath=");
			sb.append("0x");
			sb.append(ByteUtils.byteArrayToString(this.itsoDFPath));
			sb.append(", ");
		}
		
		// The whole stored array is printed, including any bytes before the offset given to the
		// byte-array constructor.
		if (this.fullParamEF != null)
		{
			sb.append("fullParamEF=");
			sb.append("0x");
			sb.append(ByteUtils.byteArrayToString(this.fullParamEF));
		}
		
		sb.append("]");

		return sb.toString();
	}
}
