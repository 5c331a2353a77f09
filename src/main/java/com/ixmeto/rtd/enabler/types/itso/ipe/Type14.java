package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.HalfDayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

/**
 * Class to represent an instance of an ITSO format concession card IPE (Type 14)
 */
public class Type14 extends EntitlementIPE {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param dirEntry
	 *           the directory entry information for this product
	 * @param full
	 *           the full product from which the Concession Card IPE is constructed
	 * @param offset
	 *           not used, parsing always starts at the beginning of the product
	 */
	Type14(IPEDirEntry dirEntry, byte[] full, int offset) {
		// The header is parsed from offset 0 whatever offset was passed in. The fixed fields below
		// read from absolute positions in full.
		super(dirEntry, full, 0);

		removeDate = ByteUtils.b2s(full[2]);
		cpicc = (full[3] & 0xFF) << 8;
		cpicc |= full[4] & 0xFF;
		idFlags = ByteUtils.b2s(full[5]);
		areRoundingFlagsEnabled = ByteUtils.isBitSet(full[6], 7);
		// The low six bits of byte 6 hold the passback time, and bit 7 holds the rounding flags
		// switch.
		passbackTime = (byte) (full[6] & 0x3f);
		holderID = (full[7] & 0xFF) << 24;
		holderID |= (full[8] & 0xFF) << 16;
		holderID |= (full[9] & 0xFF) << 8;
		holderID |= full[10] & 0xFF;

		// rounding flags block - optional
		if (areRoundingFlagsEnabled) {
			// Byte 11 is shared between two fields. Its top two bits are rounding flags, read only
			// when enabled, and its low six bits start the expiry date.
			roundingFlag = ByteUtils.isBitSet(full[11], 7);
			roundingValueFlag = ByteUtils.isBitSet(full[11], 6);
		}

		// date
		entitlementExpDate = CalendarUtils.createITSODate((full[11] & 0x3f) << 8 | full[12] & 0xFF);

		// deposit
		byte isoCurrencyCode3 = (byte) (full[13] & 0xf);
		byte depositPaymentMeans = (byte) ((full[14] & 0xf0) >> 4);
		// The sales tax is 12 bits, from the low nibble of byte 14 plus byte 15. The payment means
		// is the high nibble of byte 14.
		short depositSalesTax = (short) (((full[14] & 0xf) << 8) | (full[15] & 0xff));
		// The amount is cast to short, so values above 0x7FFF become negative.
		short depositAmount = (short) ((full[16] & 0xff) << 8 | (full[17] & 0xff));
		deposit = new Amount(depositPaymentMeans, depositSalesTax, isoCurrencyCode3, depositAmount);

		// concession type and class
		entitlementCode = ITSOCodeResolver.EntitlementTypeCode.values()[ByteUtils.b2s(full[18])];
		concClass = ITSOCodeResolver.ProfileCodeIOP.values()[ByteUtils.b2s(full[19])];

		// From here the fields are optional and variable in length, so their positions depend on
		// which header bits are set.
		offset = 20;
		// if the bitmap indicates that a second holder ID is present, read it
		if (isSecondaryHolderIDPresent()) {
			secondaryHolderID = (full[offset++] & 0xFF) << 24;
			secondaryHolderID |= (full[offset++] & 0xFF) << 16;
			secondaryHolderID |= (full[offset++] & 0xFF) << 8;
			secondaryHolderID |= full[offset++] & 0xFF;
		}

		// halfDayOfWeekMap - optional
		if (isHalfDayOfWeekPresent()) {
			halfDayOfWeek = new HalfDayOfWeek((full[offset++] & 0xFF) << 8 | full[offset++] & 0xFF);
			// The validAtOrFrom location is read only when the half-day map is present. Its own
			// presence check is not consulted, although toString uses it.
			validAtOrFrom = new LOC1(offset, full);
			// A LOC1 has a variable length, so the offset moves by however many bytes it actually
			// used.
			offset += validAtOrFrom.getFullLOC1().length;
		}

		// validTo - optional
		if (isValidToPresent()) {
			validTo = new LOC1(offset, full);
			offset += validTo.getFullLOC1().length;
		}

		// parse the IIN, instance ID and seal
		parseInstanceIDAndSeal(full, offset);
	}

	/**
	 * Whether the Half Day Of Week is present in the product
	 * 
	 * @return <code>true</code> if the Half Day Of Week is present in the product and <code>false</code> otherwise
	 */
	@Override
	public boolean isHalfDayOfWeekPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
	}

	/**
	 * Whether the valid to location is present in the product
	 * 
	 * @return <code>true</code> if the valid to location is present and <code>false</code> otherwise
	 */
	public boolean isValidToPresent() {
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
	}

	/**
	 * Displays clear text for the settings for this concession card
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder(super.toString());
		str.append(", removeDate=");
		str.append(removeDate);
		str.append(", cpcc=");
		str.append(cpicc);
		str.append("isPersonalised=");
		str.append(isPersonalised());
		str.append("gender=");
		str.append(getGender());
		str.append("isURIPresent=");
		str.append(isURIPresent());
		str.append("isCompanionAllowed=");
		str.append(isCompanionAllowed());
		str.append("printTicket=");
		str.append(getPrintTicket());
		str.append("isDepositRefundable=");
		str.append(isDepositRefundable());
		str.append("isShellDepRefundable=");
		str.append(isShellDepRefundable());
		str.append(", passbackTime=");
		str.append(passbackTime);
		str.append(", holderID=0x");
		str.append(Integer.toHexString(holderID));
		if (areRoundingFlagsEnabled) {
			str.append(", roundingFlag=");
			str.append(roundingFlag);
			str.append(", roundingValueFlag=");
			str.append(roundingValueFlag);
		}
		str.append(", entitlementExpDate=");
		str.append(CalendarUtils.getRTDSFormattedDateWithTime(entitlementExpDate));
		str.append(", deposit=");
		str.append(deposit);
		str.append(", entitlementCode=");
		str.append(entitlementCode);
		str.append(", concClass=");
		str.append(concClass);
		if (isSecondaryHolderIDPresent())
			str.append(", secondaryHolderID=0x").append(Integer.toHexString(secondaryHolderID));
		if (isHalfDayOfWeekPresent())
			str.append(", halfDayOfWeekMap=").append(halfDayOfWeek);
		if (isValidAtOrFromPresent())
			str.append(", validAtOrFrom=").append(validAtOrFrom);
		if (isValidToPresent())
			str.append(", validTo=").append(validTo);
		if (isIINPresent())
			str.append(", IIN=").append(iin);
		str.append(", instanceID=");
		str.append(instanceID);
		str.append(", seal=0x");
		str.append(ByteUtils.byteArrayToString(seal));
		str.append(", VRDGs=");
		str.append(getVRDGs());
		str.append("]");
		return str.toString();
	}
}
