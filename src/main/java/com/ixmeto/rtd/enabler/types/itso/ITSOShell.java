/*
 * Decodes a shell from a byte array, starting at a given offset. The shell holds a Header,
 * BCD-packed IIN, OID, ISSN and check digit, single-byte version and layout fields, a 14-bit
 * expiry, an optional MCRN and a trailing two-byte CRC. The public constructor does all the
 * parsing and keeps a copy of the shell bytes; the getters only read or convert the stored fields.
 * The header bitmap decides whether the MCRN is read and how toString labels the shell.
 */
package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

public class ITSOShell implements Serializable {

	private static final long serialVersionUID = 1L;
	
	protected Header header;
	protected String iin = "";
	protected String oid = "";
	protected String issn = "";
	protected String isrnCheck = "";
	
	protected short fvc = 0;
	protected short ksc = 0;
	protected short kvc = 0;
		
	/**
	 * Starts at the base date from CalendarUtils. The constructor adds the decoded day count, so
	 * the no-argument constructor leaves the base date unchanged.
	 */
	protected Calendar expiryDate = CalendarUtils.createITSOBaseDate();
	
	protected short sectorSize = 0;
	protected short numSectors = 0;
	protected short numDirEntries = 0;
	protected short sctLength = 0;
	

	private byte[] mcrn = null;
	/**
	 * Package-private, and nothing in this class assigns it, so it reads false unless other code
	 * sets it.
	 */
	boolean blocked;
	protected byte[] crc = null;
	
	protected byte[] fullShell;
	
	protected ITSOShell() {}
	
	public ITSOShell(byte[] fullShell, int offset) {
		// Offset moves forward during parsing, so the shell start is kept to locate the CRC and
		// the copied range.
		final int start = offset;
		header = new Header(fullShell, offset);			
		offset += Header.HEADER_LEN;
		// Each nibble is appended as its decimal value, so BCD digits add one character each. IIN
		// takes three bytes (six digits) and OID takes two bytes (four digits).
		iin += (fullShell[offset] & 0xf0) >>> 4;
		iin += fullShell[offset++] & 0x0f;
		iin += (fullShell[offset] & 0xf0) >>> 4;
		iin += fullShell[offset++] & 0x0f;
		iin += (fullShell[offset] & 0xf0) >>> 4;
		iin += fullShell[offset++] & 0x0f;
		oid += (fullShell[offset] & 0xf0) >>> 4;
		oid += fullShell[offset++] & 0x0f;
		oid += (fullShell[offset] & 0xf0) >>> 4;
		oid += fullShell[offset++] & 0x0f;
		// ISSN takes three bytes plus the high nibble of the next byte (seven digits). That byte's
		// low nibble is the check digit, which makes an 18-digit ISRN.
		issn += (fullShell[offset] & 0xf0) >>> 4;
		issn += fullShell[offset++] & 0x0f;
		issn += (fullShell[offset] & 0xf0) >>> 4;
		issn += fullShell[offset++] & 0x0f;
		issn += (fullShell[offset] & 0xf0) >>> 4;
		issn += fullShell[offset++] & 0x0f;
		issn += (fullShell[offset] & 0xf0) >>> 4;
		isrnCheck += fullShell[offset++] & 0x0f;
		
		fvc = ByteUtils.b2s(fullShell[offset++]);
		ksc = ByteUtils.b2s(fullShell[offset++]);
		kvc = ByteUtils.b2s(fullShell[offset++]);
		// Gives a 14-bit day count. For bytes 0x41 0x02, 0x4100 & 0x3F00 is 0x0100, and OR 0x02
		// gives 258 days after the base date.
		short expiry = (short) ((fullShell[offset++] << 8) & 0x3F00);
		expiry |= (short) ((fullShell[offset++]) & 0x00FF);

		expiryDate.add(Calendar.DAY_OF_MONTH, expiry);			
		sectorSize = ByteUtils.b2s(fullShell[offset++]);
		numSectors = ByteUtils.b2s(fullShell[offset++]);
		numDirEntries = ByteUtils.b2s(fullShell[offset++]);
		sctLength = ByteUtils.b2s(fullShell[offset++]);			

		// Bit 1 of the bitmap marks a 10-byte MCRN right after the sctLength byte; when the bit is
		// clear, mcrn stays null.
		if (ByteUtils.isBitSet(header.getBitMap(), 1)) {
			mcrn = new byte[10];
			for (int i = 0; i < 10; ++i) {
				mcrn[i] = fullShell[offset++];
			}
		}
		
		// The CRC is held in the last two bytes of the shell
		int crcOffset = start + (header.getLength() << 2) - 2;
		// Header length counts four-byte units. Length 11 means a 44-byte shell with the CRC at
		// start+42 and start+43, however many bytes were parsed above.
		byte buffer[] = new byte[2];


		buffer[0] = fullShell[crcOffset++];
		buffer[1] = fullShell[crcOffset++];

		crc = buffer;
		// After the two reads, crcOffset equals start + length*4, so the copy spans the whole
		// shell including the CRC.
		this.fullShell = Arrays.copyOfRange(fullShell, start, crcOffset);
		
	}	
	

	/**
	 * Returns the stored Calendar itself, so a caller that changes it changes this shell's expiry.
	 */
	public Calendar getExpiryDate() {
		final Calendar result = expiryDate;
		
		return result;
	}

	public short getFVC() {
		final short result = fvc;
			return result;
		
	}

	/**
	 * Splits the 18-digit ISRN into groups of 6, 4, 4 and 4. A shorter ISRN, such as the empty
	 * strings left by the no-argument constructor, makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public String getFormattedISRN() {
		String isrn = getISRN();		
		
		StringBuilder builder = new StringBuilder();
		builder.append(isrn.substring(0, 6));
		builder.append(" ");
		builder.append(isrn.substring(6, 10));
		builder.append(" ");
		builder.append(isrn.substring(10, 14));
		builder.append(" ");
		builder.append(isrn.substring(14, 18));
		final String result = builder.toString();
		
		return result;
	}

	public byte[] getFullShell() {
		byte[] result = fullShell.clone();
		return result;
	}

	public String getFullShellString() {
		final String result = ByteUtils.byteArrayToString(fullShell);
		
		return result;
	}
//------------------------------------------------------------------------------------------- 
	
	public Header getHeader() {
		return header;
	}

	//------------------------------------------------------------------------------------------- 

	public int getIIN() {
		// Parsing drops leading zeros, so "012345" becomes 12345; getISRN keeps them.
		final int result = Integer.parseInt(iin);
		return result;
	}
	
	public String getISRN() {
		String result =  iin + oid + issn + isrnCheck;
		return result;
	}

	public int getISSN() {
		final int result = Integer.parseInt(issn);

		return result;
		
	}

	public byte getIsrnCheck() {
		final byte result = Byte.parseByte(isrnCheck);
			
		return result;
	}

	public short getKSC() {
		final short result = ksc;
		return result;
	}

	public short getKVC() {
		final short result = kvc;
		return result;
	}

	public String getMCRN() {
		final String result = ByteUtils.byteArrayToString(mcrn);
		
		return result;
	}

	public short getNumDirEntries() {
			final short result = numDirEntries;
			return result;
						
	}

	public short getNumSectors() {
		final short result = numSectors;
		return result;
	}

	public int getOID() {
		final int result = Integer.parseInt(oid);
		return result;
	}

	public short getSCTLength() {
		final short result = sctLength;
		
		return result;
	}

	public int getSectorSize() {
		final short result = sectorSize;
		return result;
	}

	public boolean isBlocked() {
		final boolean result;
		result = blocked;
		
		return result;		
	}

	/**
	 * Tests bit 0 of the bitmap; toString prints Full when it is set and Compact otherwise.
	 */
	public boolean isFullShell() {
		final boolean result;
		result = ByteUtils.isBitSet(header.getBitMap(), 0);

		return result;
	}
	
//------------------------------------------------------------------------------------------- 

	public boolean isMCRNPresent() {
		final boolean result = ByteUtils.isBitSet(header.getBitMap(), 1);
		return result;
	}
	
	public String toString() {		
		StringBuilder builder = new StringBuilder();
		builder.append(isFullShell() ? "Full" : "Compact");
		builder.append("ITSOShell [header=");
		builder.append(header);
		builder.append(", ISRN=");
		builder.append(getFormattedISRN());
		builder.append(", FVC=");
		builder.append(fvc);
		builder.append(", KSC=");
		builder.append(ksc);
		builder.append(", KVC=");
		builder.append(kvc);
		builder.append(", ");
		
		if (expiryDate != null) {				
			builder.append("expiry=");				
			builder.append(CalendarUtils.getRTDSFormattedDateWithTime(expiryDate));
			builder.append(", ");
		}
		
		builder.append("memSectorSize=");
		builder.append(sectorSize);
		builder.append(", numSectors=");
		builder.append(numSectors);
		builder.append(", numDirEntries=");
		builder.append(numDirEntries);
		builder.append(", sctLength=");
		builder.append(sctLength);
		builder.append(", ");
		
		if (mcrn != null) {
			builder.append("MCRN=0x");
			builder.append(ByteUtils.byteArrayToString(mcrn));
			builder.append(", ");
		}
		
		if ((crc != null ? 0 : 1) != 1) {
			builder.append("CRC=0x");
			builder.append(ByteUtils.byteArrayToString(crc));
			builder.append(", ");
		}
		
		if (fullShell  != null) {
			builder.append("fullShell=0x");
			builder.append(ByteUtils.byteArrayToString(fullShell));
		}
		
		builder.append("]");
		
		return builder.toString();
	}
}
