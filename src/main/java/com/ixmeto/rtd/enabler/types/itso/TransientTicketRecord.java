package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

/**
 * <p>Java representation of an ITSO Transient Ticket Record.
 * 
 */
public class TransientTicketRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private LogDirEntry logDirEntry;
	private Header header;
	private short ttBitMap2 = 0;
	private ITSOCodeResolver.EventTypeCode ttTransactionType;
	private Calendar dateTimeStamp;
	private Amount amountPaid;
	private boolean companionTravelling = false;
	private boolean returnTicket = false;
	private boolean noFareCharged = false;
	private LOCE destinationTT = null;
	private byte ipePointer = 0;
	private LOCE originLocation = null;
	private LOCE routingCode = null;
	private int iin = 0x633597;
	private byte ipeID1 = 0;
	private byte ipeID2 = 0;
	private byte ipeID3 = 0;
	private byte ipeID4 = 0;
	private byte cipeFlags = 0;
	private byte[] entryTTIPEIsamID = null;
	private int entryTTIPEIsamSeqNum = 0;
	private Calendar entryDTS = CalendarUtils.createITSOBaseDate();
	private int entryOID = 0;
	private short entryIINIndex = 0;
	private byte[] userDefined = null;
	private IPEInstanceID ipeInstanceID = null;
	private byte[] seal = null;

	/**
	 * Parses a transient ticket record from its raw bytes.
	 */
	public TransientTicketRecord(LogDirEntry logDirEntry, byte[] transientTicketRecordBytes) {
		this.logDirEntry = logDirEntry;
		// Header
		this.header = new Header(transientTicketRecordBytes, 0);
		// Bit map
		this.ttBitMap2 = (short)((((int)(transientTicketRecordBytes[2] & 0xFF) << 4)) | (((int)(transientTicketRecordBytes[3] & 0xF0) >>> 4)));
		// TT Transaction Type
		int arrayPos = 3;
		// The transaction type is the low nibble of byte 3, and its value is used as an index into
		// the enum's declaration order. The enum constants must stay in code order. A nibble can
		// be up to 15, so any value without a matching constant throws
		// ArrayIndexOutOfBoundsException.
		this.ttTransactionType = ITSOCodeResolver.EventTypeCode.values()[(int)(transientTicketRecordBytes[arrayPos] & 0x0F)];
		// Date & Time Stamp
		arrayPos = 4;		
		// The date-time stamp takes bytes 4 to 6, so the optional elements always start at byte 7.
		this.dateTimeStamp = CalendarUtils.byteArrayToDTS(transientTicketRecordBytes, arrayPos);
		// Optional fields start after the date & time stamp
		arrayPos = 7;
		// The optional elements must be read in this order, one block per bitmap bit from low bit
		// to high bit. Each block moves arrayPos forward only when its bit is set. Reordering the
		// blocks or changing a block's width shifts every later element, including the instance ID
		// and seal.
		if(isAmountPaidPresent()) {
			// Amount Paid
			byte means = (byte)((transientTicketRecordBytes[arrayPos] & 0xF0) >>> 4);
			byte currency = (byte)(transientTicketRecordBytes[arrayPos] & 0x0F);
			int value = ((((int)transientTicketRecordBytes[arrayPos + 1] & 0xFF) << 8) | (((int)transientTicketRecordBytes[arrayPos + 2] & 0xFF)));
			this.companionTravelling = ByteUtils.isBitSet(transientTicketRecordBytes[arrayPos + 3], 7);
			this.returnTicket = ByteUtils.isBitSet(transientTicketRecordBytes[arrayPos + 3], 6);
			this.noFareCharged = ByteUtils.isBitSet(transientTicketRecordBytes[arrayPos + 3], 4);
			// VAT is 12 bits: the low nibble of the fourth byte followed by the whole fifth byte.
			// For example, 0x?3 and 0x20 give 0x320 = 800.
			int vat = ((((int) (transientTicketRecordBytes[arrayPos + 3] & 0x0F) << 8)) | (((int) transientTicketRecordBytes[arrayPos + 4] & 0xFF))); 
			this.amountPaid = new Amount(means, (short) vat, currency, value);
			// The amount block is always 5 bytes: means/currency, two value bytes, flags/VAT high
			// nibble, and the VAT low byte.
			arrayPos += 5;
		}
		if(isDestinationPresent()) {
			// Destination
			byte numBytesDestination = transientTicketRecordBytes[arrayPos];
			// A count byte comes first, and the pre-increment makes the LOCE start just after it.
			// With its 6 data bytes, the element uses 7 bytes in total.
			this.destinationTT = new LOCE(++arrayPos, 
										  transientTicketRecordBytes, 
										  numBytesDestination, 
										  6);
			arrayPos += 6; 
		}
		if(isIpeIdPresent()) {
			// IPE Pointer
			this.ipePointer = (byte)(transientTicketRecordBytes[arrayPos] & 0x1F);
			arrayPos++; 
		}
		if(isOriginPresent()) {
			// Origin
			byte numBytesOrigin = transientTicketRecordBytes[arrayPos];
			this.originLocation = new LOCE(++arrayPos,
										   transientTicketRecordBytes, 
										   numBytesOrigin, 
										   6);
			arrayPos += 6; 
		}
		if(isRouteCodePresent()) {
			// Route Code
			byte numBytesRouteCode = transientTicketRecordBytes[arrayPos];
			this.routingCode = new LOCE(++arrayPos,
										transientTicketRecordBytes, 
										numBytesRouteCode, 
										6);
			arrayPos += 6; 
		}
		if(isIINPresent()) {
			// IIN				
			iin = (((int)(transientTicketRecordBytes[arrayPos++] & 0xFF)) << 16);
			iin |= (((int)(transientTicketRecordBytes[arrayPos++] & 0xFF)) << 8);
			iin |= (((int)(transientTicketRecordBytes[arrayPos++] & 0xFF)));
		}
		if(isCIPEPresent()) {
			// CIPE
			this.ipeID1 = (byte)((transientTicketRecordBytes[arrayPos] & 0xF8) >>> 3);
			this.ipeID2 = (byte)((transientTicketRecordBytes[arrayPos++] & 0x07) << 2); 
			this.ipeID2 |= (byte)((transientTicketRecordBytes[arrayPos] & 0xC0) >>> 6);  
			this.ipeID3 = (byte)((transientTicketRecordBytes[arrayPos] & 0x3E) >>> 1);
			this.ipeID4 = (byte)((transientTicketRecordBytes[arrayPos++] & 0x01) << 4);
			this.ipeID4 |= (byte)((transientTicketRecordBytes[arrayPos] & 0xF0) >>> 4);
			// The flags are the final low nibble. Bit 0 is read by isInvalidTravelDetected and bit
			// 1 by isCMInspected.
			this.cipeFlags = (byte)((transientTicketRecordBytes[arrayPos++] & 0x0F));
		}
		if(isEntryPresent()) {
			// Entry
			// TT ISAM ID
			this.entryTTIPEIsamID = Arrays.copyOfRange(transientTicketRecordBytes, 
																 arrayPos, 
																 arrayPos += 4);
			// TT IPE Seq Num
			this.entryTTIPEIsamSeqNum = ((((int)(transientTicketRecordBytes[arrayPos++] & 0xFF)) << 16));
			this.entryTTIPEIsamSeqNum |= ((((int)(transientTicketRecordBytes[arrayPos++] & 0xFF)) << 8));
			this.entryTTIPEIsamSeqNum |= (((int)(transientTicketRecordBytes[arrayPos++] & 0xFF)));
			// The entry date-time stamp is 3 bytes, the same width as the main stamp. When the
			// entry bit is clear, entryDTS stays at the ITSO base date instead of null.
			this.entryDTS = CalendarUtils.byteArrayToDTS(transientTicketRecordBytes, arrayPos);
			
			arrayPos += 3;
		}
		if(isEntryOIDPresent()) {
			// Entry OID
			this.entryOID = (((int)(transientTicketRecordBytes[arrayPos++] & 0xFF)) << 8);
			this.entryOID |= (((int)(transientTicketRecordBytes[arrayPos++] & 0xFF)));
			this.entryIINIndex = ByteUtils.b2s(transientTicketRecordBytes[arrayPos++]);
		}
		if(isUserDefinedElementPresent()) {
			// User Defined. Calculate gap between current position and the end of the record data.
			int headerLength = this.header.getLength();
			// The header length counts 4-byte units, so a length of 12 means the data runs to byte
			// 48. Everything from arrayPos up to that point is taken as user-defined data. For 12
			// units with arrayPos at 30, that gives 18 bytes.
			int gapToSeal = (headerLength<<2) - arrayPos;
			this.userDefined = Arrays.copyOfRange(transientTicketRecordBytes, arrayPos, arrayPos += gapToSeal);
		}
		// Padding (4 bytes boundary)
		while((arrayPos% 4) != 0) {
			arrayPos++;
		}
		// IPE Instance ID 
		this.ipeInstanceID = new IPEInstanceID(arrayPos, transientTicketRecordBytes);
		// The loop above rounds arrayPos up to a multiple of 4; for example, 29 becomes 32. The
		// instance ID fills the next 8 bytes and the seal the 8 bytes after that. The caller's
		// array must therefore reach at least arrayPos + 16.
		arrayPos += 8;
		// Seal
		this.seal = Arrays.copyOfRange(transientTicketRecordBytes, arrayPos, arrayPos + 8);

	}

	/** 
	 * <p>Amount paid element.
	 * This element is optional and present only if bitmap2 has b1 set.
	 * @return amount paid
	 */
	public Amount getAmountPaid() {
		return amountPaid;
	}

	/** 
	 * <p>CIPE flags.
	 * @return CIPE flag values
	 */
	public byte getCIPEFlags() {
		return cipeFlags;
	}

	/** 
	 * <p>Transaction date time stamp
	 * @return Date-time stamp in Java Calendar format
	 */
	public Calendar getDateTimeStamp() {
		return dateTimeStamp;
	}

	/** 
	 * <p>TT entry Destination Location Code.
	 * This element is optional and present only if bitmap2 has b2 set.
	 * @return destination location code elemment
	 */
	public LOCE getDestinationTT() {
		return destinationTT;
	}


	/** 
	 * <p>Transaction entry DTS.
	 * This element is optional and present only if bitmap2 has b10 set.
	 * @return DTS value
	 */
	public Calendar getEntryDTS() {
		return entryDTS;
	}

	/** 
	 * <p>Transaction entry IIN Index.
	 * This element is optional and present only if bitmap2 has b11 set.
	 * @return iin index value
	 */
	public short getEntryIINIndex() {
		return entryIINIndex;
	}

	/** 
	 * <p>Transaction OID.
	 * This element is optional and present only if bitmap2 has b11 set.
	 * @return OID value
	 */
	public int getEntryOID() {
		return entryOID;
	}
	
	/** 
	 * <p>Transaction entry IPE ID.
	 * This element is optional and present only if bitmap2 has b10 set.
	 * @return IPE ID bytes
	 */
	public byte[] getEntryTTIPEIsamID() {
		// A copy is returned, so callers cannot change the parsed bytes. The value is null when
		// the entry bit is clear.
		return entryTTIPEIsamID != null ? entryTTIPEIsamID.clone() : null;
	}

	/** 
	 * <p>Entry seq num.
	 * This element is optional and present only if bitmap2 has b10 set.
	 * @return IPE ID sequence number
	 */
	public int getEntryTTIPEIsamSeqNum() {
		return entryTTIPEIsamSeqNum;
	}
	
	/**
	 * <p>Header element (including size),
	 * This element is mandatory for every transient ticket.
	 * @return transient ticket header
	 */
	public Header getHeader() {
		return header;
	}
	
	/** 
	 * <p>IIN of transaction location.
	 * This element is optional and present only if bitmap2 has b8 set.
	 * @return IIN value
	 */
	public int getIIN() {
		return iin;
	}

	/** 
	 * <p>First part of the CIPE ID.
	 * This element is optional and present only if bitmap2 has b9 set.
	 * @return IPEID value
	 */
	public byte getIPEID1() {
		return ipeID1;
	}
	
	/** 
	 * <p>Second part of the CIPE ID.
	 * This element is optional and present only if bitmap2 has b9 set.
	 * @return IPEID value
	 */
	public byte getIPEID2() {
		return ipeID2;
	}
	
	/** 
	 * <p>Third part of the CIPE ID.
	 * This element is optional and present only if bitmap2 has b9 set.
	 * @return IPEID value
	 */
	public byte getIPEID3() {
		return ipeID3;
	}
	
	/** 
	 * <p>Fourth part of the CIPE ID.
	 * This element is optional and present only if bitmap2 has b9 set.
	 * @return IPEID value
	 */
	public byte getIPEID4() {
		return ipeID4;
	}
	
	/**
	 * <p>The unique ID of the IPE instance
	 * which generated the record
	 * @return Instance ID (IPEInstanceID) element
	 */
	public IPEInstanceID getIPEInstanceID() {
		return ipeInstanceID;
	}
	
	/** 
	 * <p>IPE pointer.
	 * This element is optional and present only if bitmap2 has b3 set.
	 * @return IPE Pointer
	 */
	public byte getIPEPointer() {
		return ipePointer;
	}
	
	/**
	 * <p>Corresponding log directory entry for 
	 * this transient ticket transaction log
	 * @return log directory entry
	 */
	public LogDirEntry getLogDirEntry() {
		return logDirEntry;
	}
	
	/** 
	 * <p>transiet ticket origin Location Code.
	 * This element is optional and present only if bitmap2 has b4 set.
	 * @return location code elemment
	 */
	public LOCE getOriginLocation() {
		return originLocation;
	}

	/** 
	 * <p>Transiet ticket Routing Location Code.
	 * This element is optional and present only if bitmap2 has b6 set.
	 * @return routing code elemment
	 */
	public LOCE getRoutingCode() {
		return routingCode;
	}
	
	/**
	 * <p>Seal element.
	 * @return seal
	 */
	public byte[] getSeal() {
		// A copy is returned for the same reason as the other array getters.
		return seal.clone();
	}

	/** 
	 * <p>TT Bit Map 2.
	 * @return bitmap value
	 */
	public short getTTBitMap2() {
		// Only the low 12 bits are used. The is...Present methods test zero-based bit indexes,
		// while the getter Javadoc numbers the same bits from b1, so index 0 is b1.
		return ttBitMap2;
	}

	/** 
	 * <p>TT Transaction Type.
	 * @return transaction type code
	 */
	public ITSOCodeResolver.EventTypeCode getTTTransactionType() {
		return ttTransactionType;
	}

	/** 
	 * <p>User defined element.
	 * This element is optional and present only if bitmap2 has b12 set.
	 * @return data bytes
	 */
	public byte[] getUserDefined() {
		return userDefined != null ? userDefined.clone() : null;
	}

	/**
	 * <p>Is amount paid present.
	 * @return true if amount paid filled
	 */
	public boolean isAmountPaidPresent() {	
		// Bit index 0 (b1) marks the amount paid block. The companion, return and no-fare flags
		// are only read when this bit is set, and otherwise stay false.
		return ByteUtils.isBitSet(this.ttBitMap2, 0);
	}

	/**
	 * <p>Is CIPE flags filled.
	 * @return true if cipe flags filled
	 */
	public boolean isCIPEPresent() {	
		return ByteUtils.isBitSet(this.ttBitMap2, 8);
	}
	
	/**
	 * <p>Is ticket CM Inspected.
	 * @return true if ticket CM inspected
	 */
	public boolean isCMInspected() {	
		return ByteUtils.isBitSet(this.cipeFlags, 1);
	}
	
	/**
	 * <p>Is companion travelling.
	 * @return true if has companion travelling
	 */
	public boolean isCompanionTravelling() {	
		return companionTravelling;
	}
	
	/**
	 * <p>Is destination present.
	 * @return true if destination filled
	 */
	public boolean isDestinationPresent() {	
		return ByteUtils.isBitSet(this.ttBitMap2, 1);
	}
	
	/**
	 * <p>Is entry OID present.
	 * @return true if entry OID present
	 */
	public boolean isEntryOIDPresent() {	
		// Bit index 10 (b11) marks the entry OID block.
		return ByteUtils.isBitSet(this.ttBitMap2, 10);
	}

	/**
	 * <p>Is entry present.
	 * @return true if entry filled
	 */
	public boolean isEntryPresent() {	
		// Bit index 9 (b10) marks the entry block. The getter documentation pairs OID with b11 and
		// entry with b10, matching these indexes.
		return ByteUtils.isBitSet(this.ttBitMap2, 9);
	}

	/**
	 * <p>Is IIN present.
	 * @return true if IIN filled
	 */
	public boolean isIINPresent() {	
		// Bit index 7 (b8) marks the IIN. Bit index 4 is not tested anywhere in this class and
		// adds no bytes when parsing.
		return ByteUtils.isBitSet(this.ttBitMap2, 7);
	}

	/**
	 * <p>Is invalid travel detected.
	 * @return true if invalid travel detected
	 */
	public boolean isInvalidTravelDetected() {	
		return ByteUtils.isBitSet(this.cipeFlags, 0);
	}

	/**
	 * <p>Is IPE ID present.
	 * @return true if IPE ID filled
	 */
	public boolean isIpeIdPresent() {
		return ByteUtils.isBitSet(this.ttBitMap2, 2);
	}

	/**
	 * <p>Is no fare charged.
	 * @return true if has no fare charged
	 */
	public boolean isNoFareCharged() {	
		return noFareCharged;
	}
	
	/**
	 * <p>Is origin present.
	 * @return true if origin filled
	 */
	public boolean isOriginPresent() {	
		return ByteUtils.isBitSet(this.ttBitMap2, 3);
	}

	/**
	 * <p>Is return ticket.
	 * @return true if is a return ticket
	 */
	public boolean isReturnTicket() {	
		return returnTicket;
	}
	
	/**
	 * <p>Is route code present.
	 * @return true if route code filled
	 */
	public boolean isRouteCodePresent() {	
		return ByteUtils.isBitSet(this.ttBitMap2, 5);
	}
	
	/**
	 * <p>Is User defined element present.
	 * @return true if user defined element present
	 */
	public boolean isUserDefinedElementPresent() {	
		// Bit index 11 (b12) is the highest bit that the 12-bit bitmap can carry.
		return ByteUtils.isBitSet(this.ttBitMap2, 11);
	}
	
	/**
	 *  It is overridden to display appropriate dataItems(Header, bitmap2 etc).
	 */
	@Override
	public String toString() {
		// Each optional element is printed only when its bitmap bit is set, so fields that still
		// hold their defaults are left out of the output.
		StringBuilder builder = new StringBuilder();
		builder.append("TransientTicketRecord [");
		builder.append("header=").append(this.header).append(", ");
		builder.append("ttBitMap2=").append(Integer.toBinaryString(this.ttBitMap2)).append(", ");
		builder.append("ttTransactionType=").append(this.ttTransactionType).append(", ");
		if(this.dateTimeStamp != null) {
			builder.append("dts=").append(CalendarUtils.getRTDSFormattedDateWithTime(this.dateTimeStamp)).append(", ");
		}
		if(this.isAmountPaidPresent()) {
			builder.append("amountPaid=").append(this.amountPaid).append(", ");
			builder.append("companionTravelled=").append(this.companionTravelling).append(", ");
			builder.append("returnTicket=").append(this.returnTicket).append(", ");
			builder.append("noFareCharged=").append(this.noFareCharged).append(", ");
			builder.append("amountPaidVAT=").append(this.amountPaid.getSalesTax()).append(", ");
		}
		if(this.isDestinationPresent()) {
			builder.append("destinationTT=").append(this.destinationTT).append(", ");
		}
		if(this.isIpeIdPresent()) {
			builder.append("ipePointer=").append(this.ipePointer).append(", ");
		}
		if(this.isOriginPresent()) {
			builder.append("originLocation=").append(this.originLocation).append(", ");
		}	
		if(this.isRouteCodePresent()) {
			builder.append("routeCode=").append(this.routingCode).append(", ");
		}	
		if(this.isIINPresent()) {
			builder.append("iin=").append(this.iin).append(", ");
		}	
		if(this.isCIPEPresent() == true) {
			builder.append("ipeID1=").append(this.ipeID1).append(", ");
			builder.append("ipeID2=").append(this.ipeID2).append(", ");
			builder.append("ipeID3=").append(this.ipeID3).append(", ");
			builder.append("ipeID4=").append(this.ipeID4).append(", ");
			builder.append("InvalidTravelDetected=").append(this.isInvalidTravelDetected()).append(", ");
			builder.append("CMInspected=").append(this.isCMInspected()).append(", ");
		}	
		if(this.isEntryPresent()) {
			builder.append("entryTTIPEIsamID=").append(ByteUtils.byteArrayToString(this.entryTTIPEIsamID)).append(", ");
			builder.append("entryTTIPEIsamSeqNum=").append(this.entryTTIPEIsamSeqNum).append(", ");
			builder.append("entryDTS=").append(CalendarUtils.getRTDSFormattedDateWithTime(this.entryDTS)).append(", ");
		}	
		if(this.isEntryOIDPresent()) {
			builder.append("entryOID=").append(this.entryOID).append(", ");
			builder.append("entryIINIndex=").append(this.entryIINIndex).append(", ");
		}	
		// The instance ID and seal are printed only when no user-defined element is present.
		if(this.isUserDefinedElementPresent()) {
			builder.append("userDefined=").append(ByteUtils.byteArrayToString(this.userDefined));
		} else {
			builder.append("instanceID=").append(this.ipeInstanceID).append(", ");
			builder.append("seal=").append(ByteUtils.byteArrayToString(this.seal));
		}
		builder.append("]");
		return builder.toString();
	}
	
}
