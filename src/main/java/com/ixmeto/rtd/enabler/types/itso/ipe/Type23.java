package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.VRType23;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.ValueRecord;

import java.util.Calendar;

/**
 * This class represents an Accommodation IPE, which holds information about
 * a journey.
 */

public class Type23 extends IPE {
	private static final long serialVersionUID = 1L;

	private short removeDate;

	private int productRetailer;

	private short flags;

	private byte passbackTime;

	private Calendar issueDate;

	private byte validityCode;

	private short expiryTime;

	private ITSOCodeResolver.AccomodationClassCode classCode;

	private short numAdults;

	private short numChildren;

	private short numConcession;

	private Amount amountPaid;

	private String photocardNumber;

	private short promotionCode;

	private int concPassIssuerCostCentre;

	private byte mode;

	private short maxTransfers;

	private short timeLimit;

	private Amount valRideJourney;

	private String routeCode;

	private LOC1 origin;

	private LOC1 destination;

	/**
	 * Constructor used to create a AccommodationIPE object. 
	 *
	 * This uses the super type constructor
	 * to create base IPE object and then index into the IPE to
	 * populate the fields of this object.
	 * 
	 * @param dirEntry
	 *            The Directory Entry that points to this IPE
	 * @param ipeData
	 *            The raw bytes that form this IPE
	 * @param index
	 *            The current index into the full ITSO message
	 */
	Type23(IPEDirEntry dirEntry, byte[] ipeData, int index) {
		// The base constructor is always given offset 0, so the index argument plays no part in
		// locating fields within ipeData.
		super(dirEntry, ipeData, 0);

		/*
		 * remove date (1 byte)
		 */
		int ipeIndex = 2;

		// Field parsing starts at offset 2 of ipeData. Every later offset follows from the
		// sequence of reads below, so adding, removing or reordering a read shifts all the fields
		// after it, including the instance ID and seal.
		removeDate = ByteUtils.b2s(ipeData[ipeIndex++]);

		/*
		 * Product retailer (2 bytes)
		 */
		productRetailer = ((ipeData[ipeIndex++] & 0xFF) << 8)
				| (ipeData[ipeIndex++] & 0xFF);

		/*
		 * Flag byte (1 byte)
		 */
		flags = ByteUtils.b2s(ipeData[ipeIndex++]);

		/*
		 * Passback time (1 byte)
		 */
		passbackTime = (byte) (ipeData[ipeIndex++] & 0x3F);

		/*
		 * Issue date (2 bytes)
		 */
		int compactDate = ((ipeData[ipeIndex++] & 0x3F) << 8)
				| (ipeData[ipeIndex++] & 0xFF);

		// Only the low 6 bits of the first byte are kept, which gives a 14-bit compact date.
		issueDate = CalendarUtils.createITSODate(compactDate);

		/*
		 * Validity code (5 bits) and expiry time (11 bits)
		 */
		validityCode = (byte) ((ipeData[ipeIndex] & 0xF8) >>> 3);

		// The same byte holds the validity code in its top 5 bits and the top 3 bits of the expiry
		// time. That byte must therefore be read for both fields before the index moves on. For
		// example, bytes 0x2B 0x1E give validityCode 0x05 and expiryTime 0x31E = 798, so
		// expiryTime is always in the range 0 to 2047.
		expiryTime = (short)((ipeData[ipeIndex++] & 0x7) << 8 | (ipeData[ipeIndex++] & 0xFF));

		/*
		 * Create accommodation class code (1 byte)
		 */
		classCode = ITSOCodeResolver.AccomodationClassCode.values()[(byte) (7 & ipeData[ipeIndex++])];

		/*
		 * Number of adults (1 byte)
		 */
		numAdults = ByteUtils.b2s(ipeData[ipeIndex++]);

		/*
		 * Number of children (1 byte)
		 */
		numChildren = ByteUtils.b2s(ipeData[ipeIndex++]);

		/*
		 * Number of concession (1 byte)
		 */
		numConcession = ByteUtils.b2s(ipeData[ipeIndex++]);

		// The payment means is the low nibble of its byte; the high nibble is discarded.
		byte paymentMeans = (byte) (ipeData[ipeIndex++] & 0xF);

		/*
		 * Amount 16/32 bits (2/4 bytes)
		 */
		int amountVal;
		// Format revision 2 stores the amount in 4 bytes, and other revisions store it in 2. The
		// index advance has to match the width read. In the 32-bit case a set top bit gives a
		// negative int.
		if (this.getHeader().getFormatRevision() == 0x02) {
			// 32 bits
			amountVal = ((ipeData[ipeIndex] & 0xFF) << 24
					| ((ipeData[ipeIndex + 1] & 0xFF) << 16)
					| (ipeData[ipeIndex + 2] & 0xFF) << 8 | ipeData[ipeIndex + 3] & 0xFF);
			ipeIndex+=4;
		} else {
			// 16 bits
			amountVal = ((ipeData[ipeIndex] & 0xFF) << 8 | (ipeData[ipeIndex + 1] & 0xFF));
			ipeIndex+=2;
		}

		/*
		 * Create an Amount object.
		 */
		byte amountPence = (byte) ((ipeData[ipeIndex] & 0xF0) >>> 4);
		// The pence value is the top nibble and the pound value is the low 12 bits. For example,
		// bytes 0x51 0x2C give pence 5 and pound 0x12C = 300.
		short amountPound = (short) (((ipeData[ipeIndex++] & 0x0F) << 8) | (ipeData[ipeIndex++] & 0xFF));
		amountPaid = new Amount(paymentMeans, amountPound, amountPence,
				amountVal);

		/*
		 * Photocard number (4 bytes)
		 */
		photocardNumber = ByteUtils.byteArrayToString(ipeData, ipeIndex, 4);
		ipeIndex += 4;

		/*
		 * Promotion code (1 byte)
		 */
		promotionCode = ByteUtils.b2s(ipeData[ipeIndex++]);

		/*
		 * CPICC (2 bytes)
		 */
		concPassIssuerCostCentre = ((ipeData[ipeIndex++] & 0xFF) << 8 | (ipeData[ipeIndex++] & 0xFF));

		/*
		 * Are Mode, maxTransfers, timeLimit and VAL/ride/journey present (1 bit)
		 */
		if (getAreAdditionalFieldsPresent()) {

			/*
			 * Mode (4 bits)
			 */
			mode = (byte) (ipeData[ipeIndex++] & 0x0F);

			/*
			 * Max Transfers (1 byte)
			 */
			maxTransfers = ByteUtils.b2s(ipeData[ipeIndex++]);

			/*
			 * Time Limit (1 byte)
			 */
			timeLimit = ByteUtils.b2s(ipeData[ipeIndex++]);

			/*
			 * Create VAL/ride/journey (16 bits) and its payment means (4 bits)
			 */
			byte amtPence;
			short amtPound;

			// The high byte is not masked, so the value is sign-extended.
			int amt = ipeData[ipeIndex++] << 8;
			// The cast to short keeps the value signed 16-bit. For example, 0x80 0x00 gives -32768
			// and 0x01 0x2C gives 300.
			amt = (short) (amt | (ipeData[ipeIndex++] & 0xFF));

			// This amount carries no pence or pound parts, so both are set to zero.
			amtPence = 0;
			amtPound = 0;

			byte amtPaymentMeans = (byte) (ipeData[ipeIndex++] & 0x0F);

			valRideJourney = new Amount(amtPaymentMeans, amtPound, amtPence, amt);

		}

		// The route code is read before the origin and destination because they follow it in the
		// data. When it is absent, routeCode stays null.
		if (isRouteCodePresent()) {
			/*
			 * Route code (5 bytes)
			 */
			int routeCodeLength = 5;

			routeCode = ByteUtils.byteArrayToString(ipeData, ipeIndex,
					routeCodeLength);
			ipeIndex += routeCodeLength;
		}

		// Each LOC1 has its own length, so the index advances by the size the parsed LOC1 reports
		// rather than by a fixed count. The origin must be read before the destination.
		if (isOriginPresent()) {
			/*
			 * Populate origin.
			 */
			origin = new LOC1(ipeIndex, ipeData);
			ipeIndex += origin.getFullLOC1().length;
		}

		if (isDestinationPresent()) {
			/*
			 * Populate destination.
			 */
			destination = new LOC1(ipeIndex, ipeData);
			ipeIndex += destination.getFullLOC1().length;
		}

		/*
		 * Parse the Instance ID and seal.
		 */
		parseInstanceIDAndSeal(ipeData, ipeIndex);

	}

	/**
	 * Returns an Amount object representing the amount paid.
	 * 
	 * @return amountPaid the amount paid.
	 */
	public Amount getAmountPaid() {
		Amount tmpAmount = amountPaid;
		return tmpAmount;
	}

	/**
	 * Returns whether the mode, max transfers, time limit and VAL/ride/journey
	 * values are present.
	 * 
	 * @return true if they are present; otherwise returns false.
	 */
	public boolean getAreAdditionalFieldsPresent() {
		// Bit 3 of the header bitmap gates the mode, transfer, time limit and VAL/ride/journey
		// block.
		int mapBits = 3;
		boolean isBitSet = ByteUtils.isBitSet(getHeader().getBitMap(), mapBits);

		return isBitSet;		
	}

	/**
	 * Returns the CPICC.
	 * 
	 * @return concPassIssuerCostCentre the concessionary pass issuer cost
	 *         centre.
	 */
	public int getCPICC() {
		int tmpValue = concPassIssuerCostCentre;
		return tmpValue;
	}

	/**
	 * Returns the accommodation class code.
	 * 
	 * @return classCode the accommodation class code.
	 */
	public ITSOCodeResolver.AccomodationClassCode getClassCode() {
		ITSOCodeResolver.AccomodationClassCode tmpClassCode = classCode;
		return tmpClassCode;
	}

	/**
	 * Returns the destination LOC1. This will be null if it is not present.
	 * 
	 * @return destination the destination LOC1.
	 */
	public LOC1 getDestination() {
		LOC1 tmpLOC = destination;
		return tmpLOC;
	}

	/**
	 * Returns the expiry time.
	 * 
	 * @return expiryTime the expiry time.
	 */
	public short getExpiryTime() {
		short tmpExpiry = expiryTime;
		return tmpExpiry;
	}

	/**
	 * Returns the flags byte.
	 * 
	 * @return flags the flags byte.
	 */
	public short getFlags() {
		short tmpFlags = flags;
		return tmpFlags;
	}

	/**
	 * Returns the Calendar object representing the ITSO date of issue.
	 * 
	 * @return issueDate the Calendar object representing the ITSO date of
	 *         issue.
	 */
	public Calendar getIssueDate() {
		Calendar tmpCalender = issueDate;
		return tmpCalender;
	}

	/**
	 * Returns the maximum number of transfers, if present.
	 * 
	 * @return maxTransfers the maximum number of transfers.
	 */
	public short getMaxTransfers() {
		short tmpShort = maxTransfers;
		return tmpShort;
	}

	/**
	 * Returns the accommodation mode, if present.
	 * 
	 * @return mode the accommodation mode.
	 */
	public byte getMode() {
		byte tmpMode = mode;
		return tmpMode;
	}

	/**
	 * Returns the most recent VRDG as a VRType23 object.
	 * 
	 * @return newVRType23 the most recent VRDG as a VRType23 object.
	 */
	public VRType23 getNewestVR_2() {
		VRType23 tmpVR = (VRType23) super.getNewestVR();
		return tmpVR;
	}

	/**
	 * Returns the most recent VRDG.
	 * 
	 * @return newVR the most recent VR.
	 */
	@Override
	public ValueRecord getNewestVR() {
		ValueRecord newVR = getNewestVR_2();
		return newVR;
	}

	/**
	 * Returns the number of adults.
	 * 
	 * @return numAdults the number of adults.
	 */
	public short getNumAdults() {
		short tmpNumAdults = numAdults;
		return tmpNumAdults;
	}

	/**
	 * Returns the number of children.
	 * 
	 * @return numChildren the number of children.
	 */
	public short getNumChildren() {
		short numChTmp = numChildren;
		return numChTmp;
	}

	/**
	 * Returns the number of concessions.
	 * 
	 * @return numConcession the number of concessions.
	 */
	public short getNumConcession() {
		short numConTmp = numConcession;
		return numConTmp;
	}

	/**
	 * Returns the origin LOC1. This will be null if it is not present.
	 * 
	 * @return origin the origin LOC1.
	 */
	public LOC1 getOrigin() {
		LOC1 tmpOrigin = origin;
		return tmpOrigin;
	}	

	/**
	 * Returns the passback time.
	 * 
	 * @return passbackTime the passback time.
	 */
	public byte getPassbackTime() {
		byte tmpPass = passbackTime;
		return tmpPass;
	}

	/**
	 * Returns the photocard number. This is hex encoded.
	 * 
	 * @return the photocard number.
	 */
	public String getPhotocardNumber() {
		return photocardNumber;
	}

	/**
	 * Returns whether the receipt should be printed.
	 * 
	 * @return true, if it should be printed; otherwise returns false.
	 */
	public boolean getPrintReceipt() {
		// Bit 6 of flags marks receipt printing, bit 5 marks ticket printing and bit 1 marks the
		// IPE as used.
		boolean isBitSet = ByteUtils.isBitSet(flags, 6);
		return isBitSet;
	}

	/**
	 * Returns whether the ticket should be printed.
	 * 
	 * @return true, if it should be printed; otherwise returns false.
	 */
	public boolean getPrintTicket() {
		int flagBit = 5;
		boolean isBitSet = ByteUtils.isBitSet(flags, flagBit);

		return isBitSet;
	}

	/**
	 * Returns the product retailer.
	 * 
	 * @return productRetailer the product retailer.
	 */
	public int getProductRetailer() {
		int tmpProductRetailer = productRetailer;
		return tmpProductRetailer;
	}

	/**
	 * Returns the promotion code.
	 * 
	 * @return promotionCode the promotion code.
	 */
	public short getPromotionCode() {
		short tmpCode = promotionCode;
		return tmpCode;
	}

	/**
	 * Returns the date when the IPE should be removed.
	 * 
	 * @return removeDate the remove date.
	 */
	public short getRemoveDate() {
		short rem = removeDate;
		return rem;
	}

	/**
	 * Returns the route code. This will be null if it is not present.
	 * 
	 * @return routeCode the route code.
	 */
	public String getRouteCode() {
		String tmpStr = routeCode;
		return tmpStr;
	}

	/**
	 * Returns the time limit.
	 * 
	 * @return timeLimit the time limit.
	 */
	public short getTimeLimit() {
		short tmpTimeLimit = timeLimit;
		return tmpTimeLimit;
	}

	/**
	 * Returns the remaining VAL/ride/journey amount. This will be null if it is
	 * not present.
	 * 
	 * @return valRideJourney the VAL/ride/journey amount.
	 */
	public Amount getValRideJourney() {
		Amount tmpAmount = valRideJourney;
		return tmpAmount;
	}

	/**
	 * Returns the validity code.
	 * 
	 * @return validityCode the validity code.
	 */
	public byte getValidityCode() {
		byte retByte = validityCode;
		return retByte;
	}

	/**
	 * Returns whether the destination LOC is present.
	 * 
	 * @return true, if it is present; otherwise returns false.
	 */
	public boolean isDestinationPresent() {
		// Bit 1 of the header bitmap marks the destination, and under format revision 2 it also
		// gates the origin and the route code.
		boolean isBitSet = ByteUtils.isBitSet(getHeader().getBitMap(), 1);
		return isBitSet;
	}

	/**
	 * Returns whether the origin LOC is present. For format revision 2 this
	 * follows the destination flag.
	 * 
	 * @return true, if it is present; otherwise returns false.
	 */
	public boolean isOriginPresent() {
		boolean isBitSet;
		// Under format revision 2 there is no separate origin bit, so the origin is present
		// exactly when the destination is. Other revisions use bitmap bit 2.
		if ((getHeader().getFormatRevision() == 0x02)) {
			isBitSet = isDestinationPresent();
		} else {
			isBitSet = ByteUtils.isBitSet(getHeader().getBitMap(), 2);
		}
		return isBitSet;
	}

	/**
	 * Returns whether the route code is present, which is only the case for
	 * format revision 2 when the destination is present.
	 * 
	 * @return true, if it is present; otherwise returns false.
	 */
	public boolean isRouteCodePresent() {
		boolean routeCodePresent = false;
		// For revisions other than 2 this always returns false, and routeCode stays null.
		if (this.getHeader().getFormatRevision() == 0x02) {
			routeCodePresent = isDestinationPresent();
		}
		return routeCodePresent;
	}

	/**
	 * Returns whether the accommodation IPE is used.
	 * 
	 * @return true, if it is used; otherwise returns false.
	 */
	public boolean isUsed() {
		int flagBit = 1;
		short flagsTmp = flags;
		return ByteUtils.isBitSet(flagsTmp, flagBit);
	}

	/**
	 * Returns a String representation of this class.
	 */
	@Override
	public String toString() {
		StringBuilder retStr = new StringBuilder(super.toString());
		retStr.append(", removeDate=");
		retStr.append(removeDate);
		retStr.append(", productRetailer=");
		retStr.append(productRetailer);
		retStr.append(", isUsed=");
		retStr.append(isUsed());
		retStr.append(", printTicket=");
		retStr.append(getPrintTicket());
		retStr.append(", printReceipt=");
		retStr.append(getPrintReceipt());
		retStr.append(", passbackTime=");
		retStr.append(passbackTime);
		retStr.append(", issueDate=");
		retStr.append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate));
		retStr.append(", validityCode=0x");
		retStr.append(Integer.toHexString(validityCode));
		retStr.append(", expiryTime=");
		retStr.append(expiryTime);

		/*
		 * Create ExpiryDateWithTime
		 */
		Calendar expiryDateTime = CalendarUtils.createITSOBaseDate();

		expiryDateTime.clear();
		expiryDateTime.setTime(super.getIPEDirEntry().getExpiryDate().getTime());
		// With a lenient Calendar, expiryTime values of 1440 or more roll over into the following
		// day.
		expiryDateTime.set(Calendar.HOUR_OF_DAY, expiryTime / 60);
		expiryDateTime.set(Calendar.MINUTE, expiryTime % 60);

		retStr.append(", ExpiryDateWithTime=");
		retStr.append(CalendarUtils.getRTDSFormattedDateWithTime(expiryDateTime));

		retStr.append(", classCode=");
		retStr.append(classCode);
		retStr.append(", adults=");
		retStr.append(numAdults);
		retStr.append(", children=");
		retStr.append(numChildren);
		retStr.append(", concession=");
		retStr.append(numConcession);
		retStr.append(", amountPaid=");
		retStr.append(amountPaid);
		retStr.append(", photocardNumber=0x");
		retStr.append(photocardNumber);
		retStr.append(", promotionCode=0x");
		retStr.append(Integer.toHexString(promotionCode));
		retStr.append(", concPassIssuerCostCentre=");
		retStr.append(concPassIssuerCostCentre);
		// Mode, maxTransfers and timeLimit are always printed, and they show 0 when their block is
		// absent. The route code, origin and destination are printed only when their presence
		// flags are set.
		retStr.append(", mode=");
		retStr.append(mode);
		retStr.append(", maxTransfers=");
		retStr.append(maxTransfers);
		retStr.append(", timeLimit=");
		retStr.append(timeLimit);
		retStr.append(", valRideJourney=");
		retStr.append(valRideJourney);
		if (isRouteCodePresent()) {
			retStr.append(", routeCode=0x");
			retStr.append(routeCode);
		}
		if (isOriginPresent()) {
			retStr.append(", origin=");
			retStr.append(origin);
		}
		if (isDestinationPresent()) {
			retStr.append(", destination=");
			retStr.append(destination);
		}
		if (isIINPresent()) {
			retStr.append(", IIN=");
			retStr.append(iin);
		}
		retStr.append(", instanceID=");
		retStr.append(instanceID);
		retStr.append(", seal=0x");
		retStr.append(ByteUtils.byteArrayToString(seal));
		retStr.append(", VRDGs=");
		retStr.append(getVRDGs());
		retStr.append("]");

		return retStr.toString();
	}
}
