package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Location element: a location definition type and the body it gives meaning to.
 */
public class LOCE implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Characters of a service number code, five bits each; 0x1F pads. */
	private static final String SNCODE_CHARS = "0123456789ABCDEFGHKLMNPRSTVWXYZ";

	/**
	 * Location definition types, with their code on the card.
	 */
	public enum LocDefType {
		BUS_FARE_STAGE_TYPE_1(202), SHORT_NLC(203), ZONAL_BITMAP_ANYWHERE(204),
		ZONAL_BITMAP_ZONETOZONE(205), NAPTAN_CODE(206), ZONE_NUMBER(207), FULL_NLC(208),
		BUS_FARE_STAGE_TYPE_2(209), SERVICE_NUMBERS(210), ATCO_CODE(211),
		MULTIPLE_NAPTAN_CODES(212), EMPTY(-1), NULL(255);

		private final int code;

		LocDefType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * @return the type of an unsigned code; codes with no type are EMPTY
		 */
		public static LocDefType fromCode(int code) {
			// Linear search. EMPTY's -1 never matches, since the constructor passes an unsigned
			// code from 0 to 255.
			for (LocDefType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return EMPTY;
		}
	}

	private final LocDefType locDefType;
	private final byte[] data;

	/**
	 * @param offset where the body starts in data
	 * @param type   the location definition type code
	 * @param length the length of the body
	 */
	public LOCE(int offset, byte[] data, byte type, int length) {
		// The body is copied; a body running past the end of data is zero-padded, and an offset
		// past the end throws.
		this.data = Arrays.copyOfRange(data, offset, offset + length);
		// A zero-length body also stays false, so it is EMPTY as well.
		boolean recorded = false;
		for (byte b : this.data) {
			recorded |= b != 0;
		}
		// an all-zero slot records no location
		this.locDefType = recorded ? LocDefType.fromCode(type & 0xFF) : LocDefType.EMPTY;
	}

	public LocDefType getLocDefType() {
		return locDefType;
	}

	public byte[] getData() {
		return data.clone();
	}

	/**
	 * @return the location as text, decoded as its type says
	 */
	public String getValue() {
		StringBuilder sb = new StringBuilder();
		// Cases 12 and 13 (EMPTY and NULL) and unset slots all fall to default and give an empty
		// string.
		switch (SwitchMaps.LOC_DEF_TYPE[locDefType.ordinal()]) {
		case 1:
			// A 24-bit number, then the fourth byte; for example, 00 01 02 05 gives "258/5".
			sb.append(bits(0, 24)).append('/').append(data[3] & 0xFF);
			break;
		case 2:
		case 10:
			// US-ASCII text, with padding spaces trimmed.
			sb.append(new String(data, StandardCharsets.US_ASCII).trim());
			break;
		case 3:
		case 4:
			// Zones are numbered from 1 and joined with commas; both bitmap types are read the
			// same way.
			for (int zone = 0; zone < data.length * 8; zone++) {
				if (ByteUtils.isBitSet(data[zone / 8], zone % 8)) {
					sb.append(sb.length() > 0 ? "," : "").append(zone + 1);
				}
			}
			break;
		case 5:
		case 11:
			// Only whole four-byte codes are shown, as hex; a trailing partial code is dropped.
			for (int i = 0; i + 4 <= data.length; i += 4) {
				sb.append(i > 0 ? "," : "").append(ByteUtils.byteArrayToString(data, i, 4));
			}
			break;
		case 6:
			// The body's first 32 bits, as an unsigned number.
			sb.append(bits(0, 32));
			break;
		case 7:
			// The 12 bits after the first nibble as three hex digits, then bytes 2-5 as ASCII.
			sb.append(String.format("%03X", bits(4, 12))).append('/')
					.append(new String(data, 2, 4, StandardCharsets.US_ASCII));
			break;
		case 8:
			// A 16-bit number, the service number in bits 16-35, then byte 5.
			sb.append(bits(0, 16)).append('/').append(serviceNumber(16)).append('/').append(data[5] & 0xFF);
			break;
		case 9:
			// Each service number takes 20 bits; a 5-byte body holds two, in bits 0-19 and 20-39.
			for (int bit = 0; bit + 20 <= data.length * 8; bit += 20) {
				sb.append(bit > 0 ? "," : "").append(serviceNumber(bit));
			}
			break;
		default:
			break;
		}
		return sb.toString();
	}

	/** Reads an unsigned field of the body, bit 0 being the most significant bit of byte 0. */
	private long bits(int first, int count) {
		long value = 0;
		for (int bit = first; bit < first + count; bit++) {
			// Reads one bit at a time, so fields need not be byte-aligned; a field past the end of
			// the body throws ArrayIndexOutOfBoundsException.
			value = (value << 1) | ((data[bit / 8] >>> (7 - bit % 8)) & 1);
		}
		return value;
	}

	private String serviceNumber(int first) {
		StringBuilder sb = new StringBuilder();
		// Four 5-bit characters; pad codes add nothing, so the result may be shorter than four.
		for (int bit = first; bit < first + 20; bit += 5) {
			int c = (int) bits(bit, 5);
			if (c < SNCODE_CHARS.length()) {
				sb.append(SNCODE_CHARS.charAt(c));
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "LOCE [LocDefType=" + locDefType + ", Value=" + getValue() + ", Data=0x"
				+ ByteUtils.byteArrayToString(data) + "]";
	}

	/**
	 * Case numbers of the LocDefType constants for the switch in getValue().
	 */
	private static final class SwitchMaps {

		/**
		 * Maps LocDefType ordinals to switch labels 1-13; unset slots stay 0 and match no case.
		 */
		static final int[] LOC_DEF_TYPE = new int[LOCE.LocDefType.values().length];

		// Constants missing from the LocDefType enum at run time are skipped
		static {
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.BUS_FARE_STAGE_TYPE_1.ordinal()] = 1;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.SHORT_NLC.ordinal()] = 2;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.ZONAL_BITMAP_ANYWHERE.ordinal()] = 3;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.ZONAL_BITMAP_ZONETOZONE.ordinal()] = 4;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.NAPTAN_CODE.ordinal()] = 5;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.ZONE_NUMBER.ordinal()] = 6;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.FULL_NLC.ordinal()] = 7;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.BUS_FARE_STAGE_TYPE_2.ordinal()] = 8;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.SERVICE_NUMBERS.ordinal()] = 9;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.ATCO_CODE.ordinal()] = 10;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.MULTIPLE_NAPTAN_CODES.ordinal()] = 11;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.EMPTY.ordinal()] = 12;
			} catch (NoSuchFieldError e) { }
			try
			{
				LOC_DEF_TYPE[LOCE.LocDefType.NULL.ordinal()] = 13;
			} catch (NoSuchFieldError e) { }
		}
	}
}
