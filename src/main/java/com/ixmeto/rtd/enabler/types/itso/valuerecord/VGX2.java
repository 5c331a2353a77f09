/*
 * Decodes a longer variant of a value record extension from a raw byte array. After the superclass
 * parses the header and records its byte count in size, this constructor reads a big-endian 16-bit
 * cap strategy code and four 11-byte cap entries. It then reads four pairs, each a LOC1 block
 * followed by a 3-byte timestamp. Finally size is overwritten with the total bytes consumed, and
 * the array getters return copies.
 */
package com.ixmeto.rtd.enabler.types.itso.valuerecord;

import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;

public class VGX2 extends VGX implements
		Serializable {

	private static final long serialVersionUID = 1L;

	protected VGX2(int offset, byte[] rawContent) {
		super(offset, rawContent);

		// The superclass has already consumed the header bytes, so decoding resumes offset + size
		// bytes in.
		int currIndex = offset + size;
		capStrategyCode = ((rawContent[currIndex++] & 0xFF) << 8)
				| (rawContent[currIndex++] & 0xFF);
		for (int i = 0; i < 4; i++) {
			caps[i] = new VGX2Cap(currIndex, rawContent);
			// Matches the 11 bytes, at offsets 0 to 10, that VGX2Cap reads.
			currIndex += 11;
		}
		// Each LOC1 is immediately followed by its 3-byte timestamp, so both must be read in this
		// order within one loop.
		for (int i = 0; i < 4; i++) {
			locations[i] = new LOC1(currIndex, rawContent);
			// The LOC1 length depends on its decoded content, so later offsets cannot be
			// precomputed.
			currIndex += locations[i].getFullLOC1().length;
			timeStamps[i] = CalendarUtils.byteArrayToDTS(rawContent,
					currIndex);
			currIndex += 3;
		}

		size = currIndex - offset;
	}

	public int getCapStrategyCode() {
		return capStrategyCode;
	}

	public VGX2Cap[] getCaps() {
		return caps.clone();
	}

	public LOC1[] getLocations() {
		return locations.clone();
	}

	public Calendar[] getTimeStamps() {
		return timeStamps.clone();
	}

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		result.append("VGX2 [");
		result.append(super.toString());
		result.append(", capStrategyCode=").append(capStrategyCode);
		result.append(", caps=").append(Arrays.toString(caps));
		result.append(", locations=").append(Arrays.toString(locations));
		result.append(", timeStamps=[");
		// Ends the first three entries with a separator and the fourth with the closing bracket,
		// which avoids a trailing comma; this relies on there being exactly four timestamps.
		for (int i = 0; i < 3; i++) {
			result.append(
					CalendarUtils.getRTDSFormattedDateWithTime(timeStamps[i]))
					.append(", ");
		}
		result.append(
				CalendarUtils.getRTDSFormattedDateWithTime(timeStamps[3]))
				.append("]");
		return result.toString();
	}

	/** capStrategyCode */
	private final int capStrategyCode;

	/** caps[0:3] */
	private final VGX2Cap caps[] = new VGX2Cap[4];

	/** locations[0:3] */
	private final LOC1 locations[] = new LOC1[4];

	/** timeStamps[0:3] */
	private final Calendar timeStamps[] = new Calendar[4];

	public static class VGX2Cap implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Reads 11 bytes relative to offset without advancing it. Bytes 0 to 2 pack a 4-bit rule,
		 * a 16-bit fare and a 4-bit transaction type, and bytes 3 to 10 hold four big-endian
		 * 16-bit values.
		 */
		protected VGX2Cap(int offset, byte[] rawContent) {
			accumulatorRule = (byte) ((rawContent[offset] & 0xF0) >>> 4);
			// The fare straddles nibble boundaries, taking the low nibble of byte 0, all of byte 1
			// and the high nibble of byte 2. For example, bytes 0x12, 0x34, 0x56 give rule 1, fare
			// 0x2345 = 9029 and type index 6.
			lastFarePaid = ((rawContent[offset] & 0x0F) << 12)
					+ ((rawContent[offset + 1] & 0xFF) << 4)
					+ ((rawContent[offset + 2] & 0xF0) >>> 4);
			ITSOCodeResolver.EventTypeCode[] possibleTypes = ITSOCodeResolver.EventTypeCode.values();
			// Indexes EventTypeCode by ordinal; a nibble beyond the enum's last constant throws
			// ArrayIndexOutOfBoundsException.
			lastFarePaidTxnType = possibleTypes[rawContent[offset + 2]
					& 0x0F];
			uncappedAccumulator = ((rawContent[offset + 3] & 0xFF) << 8)
					+ (rawContent[offset + 4] & 0xFF);
			dayCapAccumulator = ((rawContent[offset + 5] & 0xFF) << 8)
					+ (rawContent[offset + 6] & 0xFF);
			multiDayCapAccumulator = ((rawContent[offset + 7] & 0xFF) << 8)
					+ (rawContent[offset + 8] & 0xFF);
			dayCount = ((rawContent[offset + 9] & 0xFF) << 8)
					+ (rawContent[offset + 10] & 0xFF);
		}

		/** accumulatorRule (4-bit) */
		public byte getAccumulatorRule() {
			return accumulatorRule;
		}

		/** dayCapAccumulator (16-bit) */
		public int getDayCapAccumulator() {
			return dayCapAccumulator;
		}

		/** dayCount (16 bit) */
		public int getDayCount() {
			return dayCount;
		}

		/** lastFarePaid (16-bit) */
		public int getLastFarePaid() {
			return lastFarePaid;
		}

		/** lastFarePaidTxnType (4-bit) */
		public ITSOCodeResolver.EventTypeCode getLastFarePaidTxnType() {
			return lastFarePaidTxnType;
		}

		/** multiDayCapAccumulator */
		public int getMultiDayCapAccumulator() {
			return multiDayCapAccumulator;
		}

		/** uncappedAccumulator (16 bit) */
		public int getUncappedAccumulator() {
			return uncappedAccumulator;
		}

		@SuppressWarnings("nls")
		@Override
		public String toString() {
			// Treats lastFarePaid as hundredths and formats it with the default locale's currency
			// instance, so 9029 prints as 90.29 with that locale's symbol.
			final NumberFormat localizedFormat = NumberFormat
					.getCurrencyInstance();
			return "VGX2Cap [accumulatorRule=" + accumulatorRule
					+ ", lastFarePaid="
					+ localizedFormat.format(((double) lastFarePaid) / 100d)
					+ ", lastFarePaidTxnType=" + lastFarePaidTxnType
					+ ", uncappedAccumulator=" + uncappedAccumulator
					+ ", dayCapAccumulator=" + dayCapAccumulator
					+ ", multiDayCapAccumulator=" + multiDayCapAccumulator
					+ ", dayCount=" + dayCount + "]";
		}

		/** accumulatorRule (4-bit) */
		private byte accumulatorRule = 0;

		/** lastFarePaid (16-bit) */
		private int lastFarePaid = 0;

		/** lastFarePaidTxnType (4-bit) */
		private ITSOCodeResolver.EventTypeCode lastFarePaidTxnType;

		/** uncappedAccumulator (16 bit) */
		private int uncappedAccumulator = 0;

		/** dayCapAccumulator (16-bit) */
		private int dayCapAccumulator = 0;

		/** multiDayCapAccumulator (16-bit) */
		private int multiDayCapAccumulator = 0;

		/** dayCount (16 bit) */
		private int dayCount = 0;

	}

}
