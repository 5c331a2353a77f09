/*
 * Decodes one variant of a value record extension from a raw byte array, starting at a given
 * offset. The superclass constructor parses the header first and leaves its byte count in size.
 * This constructor continues with a big-endian 16-bit cap strategy code, four fixed 9-byte cap
 * entries and a LOC1 block. It then overwrites size with the total bytes consumed, so a caller can
 * step past the whole record.
 */
package com.ixmeto.rtd.enabler.types.itso.valuerecord;

import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.io.Serializable;
import java.util.Arrays;

public class VGX1 extends VGX implements Serializable {

	private static final long serialVersionUID = 1L;

	protected VGX1(int offset, byte[] rawContent) {
		super(offset, rawContent);

		// Resumes right after the header; at this point size holds only the header's byte count,
		// which is 2 or 3 depending on the reference type bits.
		int currIndex = offset + size;
		capStrategyCode = ((rawContent[currIndex++] & 0xFF) << 8)
				| (rawContent[currIndex++] & 0xFF);
		for (int i = 0; i < 4; i++) {
			caps[i] = new VGX1Cap(currIndex, rawContent);
			currIndex += 9; // 9 bytes to be read every time
		}
		location = new LOC1(currIndex, rawContent);
		// The LOC1 block's length comes from its own decoded bytes, so the record's total size
		// varies with it.
		currIndex += location.getFullLOC1().length;

		size = currIndex - offset;
	}

	public int getCapStrategyCode() {
		return capStrategyCode;
	}

	public VGX1Cap[] getCaps() {
		// The clone stops callers from replacing entries, but the VGX1Cap objects themselves are
		// shared.
		return caps.clone();
	}

	public LOC1 getLocation() {
		return this.location;
	}

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		return "VGX1 [" + super.toString() + ", capStrategyCode="
				+ capStrategyCode + ", caps=" + Arrays.toString(caps)
				+ ", location=" + location + "]";
	}

	/** capStrategyCode (16-bit) */
	private final int capStrategyCode;

	/** vgxCap[0:3] */
	private final VGX1Cap caps[] = new VGX1Cap[4];

	/** vgxLOC1 */
	private final LOC1 location;

	public static class VGX1Cap implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Reads exactly 9 bytes at offset: a nibble pair in byte 0, then four big-endian unsigned
		 * 16-bit values in bytes 1 to 8.
		 */
		protected VGX1Cap(int offset, byte[] rawContent) {
			this.accumulatorRule = (byte) ((rawContent[offset] & 0xF0) >>> 4);
			ITSOCodeResolver.EventTypeCode[] possibleTypes = ITSOCodeResolver.EventTypeCode.values();
			// The low nibble indexes EventTypeCode by ordinal, so the enum's declaration order
			// must match the encoding; a nibble past the last constant throws
			// ArrayIndexOutOfBoundsException.
			lastFarePaidTxnType = possibleTypes[rawContent[offset] & 0x0F];
			// Shifting the signed byte sign-extends it, and the 0xFF00 mask drops those bits:
			// bytes 0x81, 0x02 give 0x8100 + 0x02 = 33026.
			uncappedAccumulator = ((rawContent[++offset] << 8) & (0xFF << 8))
					+ (rawContent[++offset] & 0xFF);
			dayCapAccumulator = ((rawContent[++offset] << 8) & (0xFF << 8))
					+ (rawContent[++offset] & 0xFF);
			multiDayCapAccumulator = ((rawContent[++offset] << 8) & (0xFF << 8))
					+ (rawContent[++offset] & 0xFF);
			dayCount = ((rawContent[++offset] << 8) & (0xFF << 8))
					+ (rawContent[++offset] & 0xFF);
		}

		/** accumulatorRule (4-bit) */
		public byte getAccumulatorRule() {
			return accumulatorRule;
		}

		/** dayCapAccumulator (16-bit) */
		public int getDayCapAccumulator() {
			return dayCapAccumulator;
		}

		/** dayCount (16-bit) */
		public int getDayCount() {
			return dayCount;
		}

		/** lastFarePaidTxnType (4-bit) */
		public ITSOCodeResolver.EventTypeCode getLastFarePaidTxnType() {
			return lastFarePaidTxnType;
		}

		/** multiDayCapAccumulator (16-bit) */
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
			return "VGX1Cap [accumulatorRule=" + accumulatorRule
					+ ", lastFarePaidTxnType=" + lastFarePaidTxnType
					+ ", uncappedAccumulator=" + uncappedAccumulator
					+ ", dayCapAccumulator=" + dayCapAccumulator
					+ ", multiDayCapAccumulator=" + multiDayCapAccumulator
					+ ", dayCount=" + dayCount + "]";
		}

		/** accumulatorRule (4-bit) */
		private byte accumulatorRule = 0;

		/** lastFarePaidTxnType (4-bit) */
		private ITSOCodeResolver.EventTypeCode lastFarePaidTxnType;

		/** uncappedAccumulator (16 bit) */
		private int uncappedAccumulator = 0;

		/** dayCapAccumulator (16-bit) */
		private int dayCapAccumulator = 0;

		/** multiDayCapAccumulator (16-bit) */
		private int multiDayCapAccumulator = 0;

		/** dayCount (16-bit) */
		private int dayCount = 0;

	}

}
