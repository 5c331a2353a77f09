/*
 * Decodes the type-specific body of an ITSO type 22 IPE from a raw byte array and exposes the
 * decoded values through getters, flag tests and a toString summary. The constructor walks the
 * bytes with one running offset, in a fixed order. Several fields are bit-packed across byte
 * boundaries. Which optional fields follow, and in what order, is decided by the header's bitmap
 * and format revision through the is…Present methods. toString calls the same presence tests, so
 * it prints only the optional fields the constructor parsed.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.DayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.VRType22;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.ValueRecord;

import java.util.Calendar;

public class Type22 extends IPE {

	private static final long serialVersionUID = 1L;

	private short removeDate; //(1 byte)
	private int productRetailer; //(2 bytes)

	/**
	 * Bit meanings tested by the accessors: 0 transferable, 5 print ticket, 6 print receipt, 8
	 * off-peak only, 9/10 AM/PM weekdays, 11/12 AM/PM Saturdays, 13/14 AM/PM Sundays, 15 public
	 * holidays.
	 */
	private int flags; //(2 bytes)
	private byte passbackTime; //(6 bits)

	private Calendar issueDate; //(14 bits) ITSO date
	
	private short expiryTime; //(11 bits) minutes
	
	private byte autoRenewQuantity; //(6 bits)
	
	private ITSOCodeResolver.AccomodationClassCode classCode; //(3 bits)
	 
	private byte validityCode; //(5 bits)

	private Calendar validityStartDTS; //(3 bytes)
	
	private short promotionCode; //(1 byte)
	
	private DayOfWeek validOnDayCode; //(1 byte)
	
	private short numAdults; //(1 byte)
	private short numChildren; //(1 byte)
	private short numConcession; //(1 byte)
	/**
	 * Assembled from four separately packed parts: payment means, sales tax, currency code and the
	 * 12-bit amount.
	 */
	private Amount amountPaid;

	private int concPassIssuerCostCentre; //(2 bytes) present when bit 4 of the bitmap is set
	
	private short passDuration; //(1 byte)

	private String routeCode; //(5 bytes)
	
	private LOC1 validAtOrFrom;
	 
	private LOC1 validTo;

	/**
	 * Fields must be read in exactly this order, because each read advances the shared offset that
	 * the next field depends on.
	 */
	Type22(final IPEDirEntry dirEntry, final byte[] data, int offset) {
		super(dirEntry, data, 0);
		// type-specific data starts at byte 2
		offset = 2;

		removeDate = ByteUtils.b2s(data[offset++]);
		// Big-endian 16-bit value, for example bytes 0x01 0x2C give 300.
		productRetailer = ((data[offset++] & 0xFF) << 8 | data[offset++] & 0xFF);
		flags = ((data[offset++] & 0xFF) << 8 | data[offset++] & 0xFF);
		passbackTime = (byte) (data[offset++] & 0x3f);
		// issue date and expiry time share their boundary bytes
		int tmp = ((data[offset++] & 0xFF)<<8 | data[offset] & 0xFC) >>> 2;
		// The 14 bits are the whole first byte plus the top six bits of the next byte; offset
		// stays on that second byte because its low two bits belong to the expiry time. For
		// example, bytes 0xAB 0xCD give 0xABCC >>> 2 = 0x2AF3.
		issueDate = CalendarUtils.createITSODate(tmp);

		// The 11-bit minute count comes from the low 2 bits of the shared byte, all of the
		// following byte and the top bit of the byte after that. Offset again stays on the last
		// byte. For example, bytes 0x01 0x2C 0x80 give 512 + 88 + 1 = 601 minutes, which is 10:01.
		tmp = (3 & data[offset++]) << 9 | (data[offset++] & 0xFF) << 1 | (data[offset] & 0x80) >>> 7;
		expiryTime = (short) tmp;
		// The low 6 bits of the byte whose top bit ended the expiry time.
		autoRenewQuantity = (byte) (data[offset++] & 0x3f);
		// The top 3 bits give an index 0 to 7 into the enum's values. An index past the enum's
		// length throws ArrayIndexOutOfBoundsException.
		classCode = ITSOCodeResolver.AccomodationClassCode.values()[(data[offset] & 0xE0) >>> 5];
		// The low 5 bits of the same byte that gave the class code; only now does offset move on.
		validityCode = (byte) (data[offset++] & 0x1f);
		validityStartDTS = CalendarUtils.byteArrayToDTS(data, offset);
		// The date-time call receives offset by value, so its three bytes are skipped here.
		offset += 3;
		promotionCode = ByteUtils.b2s(data[offset++]);
		// The plain cast keeps the byte's sign, so bytes 0x80 and above reach DayOfWeek as
		// negative values.
		validOnDayCode = new DayOfWeek((short) data[offset++]);

		
		numAdults = ByteUtils.b2s(data[offset++]);
		numChildren = ByteUtils.b2s(data[offset++]);
		numConcession = ByteUtils.b2s(data[offset++]);
		// Only the low nibble is kept as the payment means code.
		byte paymentMeansCode = (byte) (data[offset++] & 0x0f);
		int currencyCode;
		// Revision 2 stores a 4-byte currency code and other revisions store 2 bytes, so the later
		// offsets shift by two between revisions.
		if (super.getHeader().getFormatRevision()==2){
			currencyCode=data[offset++]<<24 | (data[offset++]&0xFF)<<16 | (data[offset++]&0xFF)<<8 | data[offset++]&0xFF;
		} else {
			currencyCode=data[offset++]<<8 | data[offset++]&0xFF;
		}
		// The sales tax is the high nibble. The low nibble then starts the 12-bit amount, so bytes
		// 0x31 0xF4 give salesTax 3 and amount 0x1F4 = 500.
		byte salesTax=(byte) ((data[offset]&0xF0)>>>4);
		short amount=(short) ((data[offset++]&0x0F)<<8 | data[offset++]&0xFF);
		// The (byte) cast passes only the low 8 bits of currencyCode on to Amount.
		amountPaid=new Amount(paymentMeansCode, salesTax, (byte) currencyCode, amount);
		
		// Header bitmap bit 4 decides whether the 2-byte cost centre is stored. When it is absent
		// the field stays 0.
		if (isCPICCPresent()) {
			concPassIssuerCostCentre=(data[offset++]&0xFF)<<8 | data[offset++]&0xFF;
		}

		// The optional fields come in a different order by revision. Revision 2 has pass duration,
		// route code, then the two locations. Other revisions have the two locations, then pass
		// duration. In revision 2, route code, valid-at/from and valid-to all test bitmap bit 1,
		// so they are read together or not at all.
		if (super.getHeader().getFormatRevision()==2){
			if (isPassDurationPresent()){
				passDuration=ByteUtils.b2s(data[offset++]);
			}
			if (isRouteCodePresent()){
				routeCode=ByteUtils.byteArrayToString(data, offset, 5);
				offset+=5;
			}
			if (isValidAtOrFromPresent()){
				validAtOrFrom = new LOC1(offset, data);
				// A LOC1 has variable length, so offset advances by its encoded length rather than
				// by a constant.
				offset += validAtOrFrom.getFullLOC1().length;
			}
			if (isValidToPresent()){
				validTo = new LOC1(offset, data);
				offset += validTo.getFullLOC1().length;
			}
		} else {
			if (isValidAtOrFromPresent()){
				validAtOrFrom = new LOC1(offset, data);
				offset += validAtOrFrom.getFullLOC1().length;
			}
			if (isValidToPresent()){
				validTo = new LOC1(offset, data);
				offset += validTo.getFullLOC1().length;
			}
			if (isPassDurationPresent()){
				passDuration=ByteUtils.b2s(data[offset++]);
			}
		}
		// Instance ID and seal are read from wherever the optional fields ended. Any field added
		// above must advance offset, or these will be read from the wrong bytes.
		parseInstanceIDAndSeal(data, offset);
	}

	/**
	 * @return the amountPaid
	 */
	public Amount getAmountPaid() {
		return amountPaid;
	}

	/**
	 * @return the autoRenewQuantity
	 */
	public byte getAutoRenewQuantity() {
		return autoRenewQuantity;
	}

	/**
	 * @return the cPICC
	 */
	public int getCPICC() {
		return concPassIssuerCostCentre;
	}

	/**
	 * @return the classCode
	 */
	public ITSOCodeResolver.AccomodationClassCode getClassCode() {
		return classCode;
	}

	/**
	 * @return the expiryTime
	 */
	public int getExpiryTime() {
		return expiryTime;
	}

	/**
	 * @return the flags
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * @return the issueDate
	 */
	public Calendar getIssueDate() {
		return issueDate;
	}

	/**
	 * @return the newest value record
	 */
	public VRType22 getNewestVRType22(){
		// The cast assumes the base class holds a VRType22 here. Any other record type throws
		// ClassCastException.
		return (VRType22)super.getNewestVR();
	}
	
	@Override
	public ValueRecord getNewestVR(){
		// Routing the base-class accessor through the typed one makes both return the same record.
		return getNewestVRType22();
	}
	
	/**
	 * @return the numAdults
	 */
	public short getNumAdults() {
		return numAdults;
	}

	/**
	 * @return the numChildren
	 */
	public short getNumChildren() {
		return numChildren;
	}

	/**
	 * @return the numConcession
	 */
	public short getNumConcession() {
		return numConcession;
	}

	/**
	 * @return the passDuration
	 */
	public short getPassDuration() {
		return passDuration;
	}

	/**
	 * @return the passbackTime
	 */
	public byte getPassbackTime() {
		return passbackTime;
	}

	/**
	 * @return the isPrintReceipt
	 */
	public boolean getPrintReceipt() {
		return ByteUtils.isBitSet(flags, 6);
	}

	/**
	 * @return the isPrintTicket
	 */
	public boolean getPrintTicket() {
		return ByteUtils.isBitSet(flags, 5);
	}

	/**
	 * @return the productRetailer
	 */
	public int getProductRetailer() {
		return productRetailer;
	}

	/**
	 * @return the promotionCode
	 */
	public short getPromotionCode() {
		return promotionCode;
	}

	/**
	 * @return the removeDate
	 */
	public short getRemoveDate() {
		return removeDate;
	}

	/**
	 * @return the routeCode
	 */
	public String getRouteCode() {
		return routeCode;
	}

	/**
	 * @return the validAtOrFrom
	 */
	public LOC1 getValidAtOrFrom() {
		return validAtOrFrom;
	}

	/**
	 * @return the validOnDayCode
	 */
	public DayOfWeek getValidOnDayCode() {
		return validOnDayCode;
	}

	/**
	 * @return the validTo
	 */
	public LOC1 getValidTo() {
		return validTo;
	}

	/**
	 * @return the validityCode
	 */
	public byte getValidityCode() {
		return validityCode;
	}

	/**
	 * @return the validityStartDTS
	 */
	public Calendar getValidityStartDTS() {
		return validityStartDTS;
	}

	/**
	 * @return the isCPICCPresent
	 */
	public boolean isCPICCPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 4);
	}

	/*
	 * @see com.ixmeto.rtd.enabler.types.itso.ipe.IPE#isIINPresent()
	 */
	@Override
	public boolean isIINPresent(){
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 0);
	}
	
	/**
	 * @return the isPassDurationPresent
	 */
	public boolean isPassDurationPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
	}

	/**
	 * @return the isRouteCodePresent
	 */
	public boolean isRouteCodePresent() {
		// Outside revision 2 no route code is parsed, so this returns false whatever the bitmap
		// holds.
		if (super.getHeader().getFormatRevision()==2){
			return ByteUtils.isBitSet(super.getHeader().getBitMap(),1);
		}
		return false;
	}

	/**
	 * @return the isTransferable
	 */
	public boolean isTransferable() {
		return ByteUtils.isBitSet(flags, 0);
	}

	/**
	 * @return the isValidAMSaturdays
	 */
	public boolean isValidAMSaturdays() {
		return ByteUtils.isBitSet(flags, 11);
	}

	/**
	 * @return the isValidAMSundays
	 */
	public boolean isValidAMSundays() {
		return ByteUtils.isBitSet(flags, 13);


	}

	/**
	 * @return the isValidAMWeekdays
	 */
	public boolean isValidAMWeekdays() {
		return ByteUtils.isBitSet(flags, 9);
	}

	
	/**
	 * @return the isValidAtOrFromPresent
	 */
	public boolean isValidAtOrFromPresent() {
		// Tests bitmap bit 1 in every revision, unlike valid-to, whose bit depends on the
		// revision.
		return ByteUtils.isBitSet(super.getHeader().getBitMap(),1);
	}

	/**
	 * @return the isValidOffPeakOnly
	 */
	public boolean isValidOffPeakOnly() {
		return ByteUtils.isBitSet(flags, 8);
	}

	/**
	 * @return the isValidPMSaturdays
	 */
	public boolean isValidPMSaturdays() {
		return ByteUtils.isBitSet(flags, 12);
	}

	/**
	 * @return the isValidPMSundays
	 */
	public boolean isValidPMSundays() {
		return ByteUtils.isBitSet(flags, 14);
	}

	/**
	 * @return the isValidPMWeekdays
	 */
	public boolean isValidPMWeekdays() {
		return ByteUtils.isBitSet(flags, 10);
	}
	/**
	 * @return the isValidPublicHols
	 */
	public boolean isValidPublicHols() {
		return ByteUtils.isBitSet(flags, 15);
	}

	/**
	 * @return the isValidToPresent
	 */
	public boolean isValidToPresent() {
		// Revision 2 shares bit 1 with valid-at/from and route code; other revisions use bit 2.
		if (super.getHeader().getFormatRevision()==2){
			return ByteUtils.isBitSet(super.getHeader().getBitMap(),1);
		}
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(", removeDate=").append(removeDate).append(", productRetailer=").append(productRetailer)
		.append(", isTransferable=").append(isTransferable()).append(
				", printTicket=").append(getPrintTicket()).append(
		", printReceipt=") .append(getPrintReceipt()).append(
		", isValidOffPeakOnly=") .append(isValidOffPeakOnly()).append(
		", isValidAMWeekdays=") .append(isValidAMWeekdays()).append(
		", isValidPMWeekdays=") .append(isValidPMWeekdays()).append(
		", isValidAMSaturdays=") .append(isValidAMSaturdays()).append(
		", isValidPMSaturdays=") .append(isValidPMSaturdays()).append(
		", isValidAMSundays=") .append(isValidAMSundays()).append(
		", isValidPMSundays=") .append(isValidPMSundays()).append(
		", isValidPublicHols=") .append(isValidPublicHols()).append(
		", passbackTime=") .append(passbackTime).append(", issueDate=").append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate)).append(
				", expiryTime=").append(expiryTime);
		// Combines the directory entry's expiry date with the expiryTime minutes. For example, 601
		// gives hour 601/60 = 10 and minute 601%60 = 1.
		Calendar tmpCal=CalendarUtils.createITSOBaseDate();
		tmpCal.clear();
		tmpCal.setTime(super.getIPEDirEntry().getExpiryDate().getTime());
		tmpCal.set(Calendar.HOUR_OF_DAY, expiryTime/ 60);
		tmpCal.set(Calendar.MINUTE, expiryTime% 60);
		builder.append(", ExpiryDateWithTime=").append(CalendarUtils.getRTDSFormattedDateWithTime(tmpCal));
		builder.append(", autoRenewQuantity=").append(
				autoRenewQuantity).append(", classCode=")
				.append(classCode).append(", validityCode=0x")
				.append(Integer.toHexString(validityCode)).append(
		", validityStartDTS=").append(CalendarUtils.getRTDSFormattedDateWithTime(validityStartDTS)).append(
		", promotionCode=0x") .append(Integer.toHexString(promotionCode)).append(
		", validOnDayCode=") .append(validOnDayCode).append(
		", adults=") .append(numAdults).append(", children=").append(
				numChildren).append(", concession=").append(numConcession).append(
		", amountPaid=") .append(amountPaid);
		
		// These presence checks match the constructor's, so unparsed optional fields, which still
		// hold their defaults, are not printed.
		if (isCPICCPresent()) {
			builder.append(", concPassIssuerCostCentre=").append(concPassIssuerCostCentre);
		}
		
		if (isValidAtOrFromPresent()) {
			builder
			.append(", validAtOrFrom=").append(validAtOrFrom);
		}
		
		if (isValidToPresent()) {
			builder
			.append(", validTo=").append(validTo);
		}
		
		if (isPassDurationPresent()) {
			builder
			.append(", passDuration=").append(passDuration);
		}
		
		if (isRouteCodePresent()) {
			builder
			.append(", routeCode=0x").append(routeCode );
		}
		if (isIINPresent()){
			builder.append(", IIN=").append(iin);
		}

		// instanceID, seal, iin and the value record data groups are inherited fields, filled by
		// the base class and by parseInstanceIDAndSeal.
		builder.append(", instanceID=").append(instanceID).append(", seal=0x").append(ByteUtils.byteArrayToString(seal)).append(", VRDGs=").append(getVRDGs()).append("]");
		return builder.toString();
	}
}
