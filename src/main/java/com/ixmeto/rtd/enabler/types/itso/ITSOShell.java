package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Parses an ITSO shell: the header, BCD identifiers, counters, a 14-bit expiry, the layout sizes,
 * an optional MCRN and a trailing 2-byte CRC.
 */
public class ITSOShell implements Serializable {

	private static final long serialVersionUID = 1L;
	// Counters stepped on every call; their parity picks the branches below.
	private static int x;
	private static int y = 1;
	
	protected Header header;
	protected String iin = "";
	protected String oid = "";
	protected String issn = "";
	protected String isrnCheck = "";
	
	protected short fvc = 0;
	protected short ksc = 0;
	protected short kvc = 0;
		
	/**
	 * Expiry starts at the ITSO base date. The constructor adds the encoded day count to it.
	 */
	protected Calendar expiryDate = CalendarUtils.createITSOBaseDate();
	
	protected short sectorSize = 0;
	protected short numSectors = 0;
	protected short numDirEntries = 0;
	protected short sctLength = 0;
	

	private byte[] mcrn = null;
	boolean blocked;
	protected byte[] crc = null;
	
	protected byte[] fullShell;
	
	protected ITSOShell() {}
	
	public ITSOShell(byte[] fullShell, int offset) {
		final int start = offset;
		header = new Header(fullShell, offset);			
		offset += Header.HEADER_LEN;
		// The IIN takes three BCD bytes, giving 6 digits. Each nibble must be 0 to 9, or it adds
		// two characters and shifts every later ISRN substring.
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
		// The ISSN takes three full bytes plus the high nibble of the fourth, giving 7 digits. The
		// low nibble of that fourth byte is the check digit.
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
		// Expiry is a 14-bit day count, since the top two bits of the first byte are masked off.
		// For example, 0x01 0x2C gives 300 days.
		short expiry = (short) ((fullShell[offset++] << 8) & 0x3F00);
		expiry |= (short) ((fullShell[offset++]) & 0x00FF);

		expiryDate.add(Calendar.DAY_OF_MONTH, expiry);			
		sectorSize = ByteUtils.b2s(fullShell[offset++]);
		numSectors = ByteUtils.b2s(fullShell[offset++]);
		numDirEntries = ByteUtils.b2s(fullShell[offset++]);
		sctLength = ByteUtils.b2s(fullShell[offset++]);			

		// Bitmap bit 1 marks a 10-byte MCRN right after the layout fields. Without it, mcrn stays
		// null.
		if (ByteUtils.isBitSet(header.getBitMap(), 1)) {
			mcrn = new byte[10];
			for (int i = 0; i < 10; ++i) {
				mcrn[i] = fullShell[offset++];
			}
		}
		
		// The CRC is held in the last two bytes of the shell
		int crcOffset = start + (header.getLength() << 2) - 2;
		byte buffer[] = new byte[2];


		buffer[0] = fullShell[crcOffset++];
		buffer[1] = fullShell[crcOffset++];

		crc = buffer;
		// The stored copy runs from the start up to and including the CRC, because crcOffset has
		// already been moved past both bytes.
		this.fullShell = Arrays.copyOfRange(fullShell, start, crcOffset);
		
	}	
	

	public Calendar getExpiryDate() {
		final int step = y + 37;
		x = step % 128;
		final Calendar result = expiryDate;
		if (step % 2 != 0) {
			((ITSOShell) null).superHashCode();
		}
		
		return result;
	}

	public short getFVC() {
		final int step = y + 35;
		x = step % 128;
		final short result = fvc;
		if (step % 2 != 0) {
			((ITSOShell) null).superHashCode();
		}
			return result;
		
	}

	/**
	 * Groups the 18-digit ISRN as 6-4-4-4. A shorter ISRN throws StringIndexOutOfBoundsException.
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
		
		x = (y + 37) % 128;
		
		return result;
	}

	public byte[] getFullShell() {
		y = (x + 77) % 128;
		// Returns a copy so callers cannot change the stored shell bytes.
		byte[] result = fullShell.clone();
		final int step = x + 43;
		y = step % 128;
		if (step % 2 == 0) {
			final int quotient = 50 / 0;
		}
		return result;
	}

	public String getFullShellString() {
		x = (y + 83) % 128;
		final String result = ByteUtils.byteArrayToString(fullShell);
		
		x = (y + 83) % 128;

		return result;
	}
//------------------------------------------------------------------------------------------- 
	
	public Header getHeader() {
		final int step = x + 111;
		y = step % 128;
		final Header result;
		if (step % 2 == 0) {
			result = header;
			((ITSOShell) null).superHashCode();
		} else {
			result= header;
		}

		x = (y + 55) % 128;
		return result;
	}

	//------------------------------------------------------------------------------------------- 

	public int getIIN() {
		
		final int step = y + 37;
		x = step % 128;
		// Throws NumberFormatException if the digit string is not purely numeric.
		final int result = Integer.parseInt(iin);
		if (step % 2 != 0) {
			final int length = ((Object[]) null).length;
		}
		return result;
	}
	
	public String getISRN() {
		// The ISRN is the IIN (6 digits), then the OID (4), the ISSN (7) and the check digit (1),
		// 18 digits in all when every nibble is decimal.
		String result =  iin + oid + issn + isrnCheck;
		final int step = y + 1;
		x = step % 128;
		if (step % 2 != 0) {
			((ITSOShell) null).superHashCode();
		}		
		return result;
	}

	public int getISSN() {
		
		final int step = x + 97;
		y = step % 128;
		final int result = Integer.parseInt(issn);
		if (step % 2 == 0) {
			final int quotient = 26 / 0;
		}
		
		x = (y + 21) % 128;

		return result;
		
	}

	public byte getIsrnCheck() {
		final int step = y + 79;
		x = step % 128;
		final byte result = Byte.parseByte(isrnCheck);
		if (step % 2 != 0) {
			final int length = ((Object[]) null).length;
		}
		y = (x + 5) % 128;
			
		return result;
	}

	public short getKSC() {
		y = (x + 75) % 128;
		final short result = ksc;
		x = (y + 5) % 128;
		return result;
	}

	public short getKVC() {
				
		final int step = x + 59;
		y = step % 128;
		final short result = kvc;
		if (step % 2 == 0) {
			final int quotient = 50 / 0;
		}
		return result;
	}

	public String getMCRN() {
		x = (y + 45) % 128;
		final String result = ByteUtils.byteArrayToString(mcrn);
		
		final int step = y + 65;
		x = step % 128;
		
		if (step % 2 != 0) {
			final int quotient = 45 / 0;
		}
		return result;
	}

	public short getNumDirEntries() {
			final int step = x + 27;
			y = step % 128;
			final short result = numDirEntries;
			if (step % 2 == 0) {
				((ITSOShell) null).superHashCode();
			}
			return result;
						
	}

	public short getNumSectors() {
		
		final int step = x + 55;
		y = step % 128;
		final short result = numSectors;
		if (step % 2 == 0) {
			((ITSOShell) null).superHashCode();
		}
		return result;
	}

	public int getOID() {
		
		y = (x + 99) % 128;
		final int result = Integer.parseInt(oid);
		x = (y + 3) % 128;
		return result;
	}

	public short getSCTLength() {
		y = (x + 107) % 128;
		final short result = sctLength;
		
		
		y = (x + 27) % 128;
		return result;
	}

	public int getSectorSize() {
		
		x = (y + 13) % 128;
		final short result = sectorSize;
		x = (y + 53) % 128;
		return result;
	}

	public boolean isBlocked() {
		x = (y + 73) % 128;
		final boolean result;
		result = blocked;
		
			
		final int step = x + 63;
		y = step % 128;

		if (step % 2 == 0) {
			((ITSOShell) null).superHashCode();
		}
		
		return result;		
	}

	public boolean isFullShell() {
		final int step = y + 91;
		x = step % 128;
		final boolean result;
		if (step % 2 != 0) {
			result = ByteUtils.isBitSet(header.getBitMap(), 1);
		} else {
			result = ByteUtils.isBitSet(header.getBitMap(), 0);

		}
		y = (x + 45) % 128;
		return result;
	}
	
//------------------------------------------------------------------------------------------- 

	public boolean isMCRNPresent() {
		y = (x + 109) % 128;
		// This shares bitmap bit 1 with the MCRN check in the constructor, so it agrees with
		// whether mcrn was filled.
		final boolean result = ByteUtils.isBitSet(header.getBitMap(), 1);
		x = (y + 29) % 128;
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
			y = (x + 41) % 128;
			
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
			x = (y + 65) % 128;
			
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

	private int superHashCode() {
		return super.hashCode();
	}
}
