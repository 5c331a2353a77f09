package com.ixmeto.rtd.enabler.types.itso.valuerecord;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * Value record of type 2.
 *
 */
public class VRType2 extends ValueRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private int value = 0;
	private byte valueCurrencyCode = 0, journeyLegCount = 0, valueFlags = 0;
	private short cumulativeFare = 0;

	protected VRType2(int baseIndex, byte[] bytes) {
		super(baseIndex, bytes);

		// The first ten bytes belong to the common ValueRecord header parsed by the superclass.
		int nextIndex = baseIndex + 10;

		// The high byte is not masked, so the value is sign-extended: 0xFF 0x38 gives -200.
		value = bytes[nextIndex++] << 8;
		value |= bytes[nextIndex++] & 0xff;

		valueCurrencyCode = (byte) ((bytes[nextIndex] & 0xf0) >>> 4);
		journeyLegCount = (byte) (bytes[nextIndex++] & 0x0f);

		// The cumulative fare is 13 bits: all 8 bits of this byte, then the top 5 bits of the
		// next. 0x01 0x28 gives (1 << 5) | 5 = 37.
		cumulativeFare = (short) (((bytes[nextIndex++] & 0xff) << 5) | ((bytes[nextIndex] & 0xff) >>> 3));

		// The index is not advanced, because the low three bits of the byte shared with the fare
		// hold the flags.
		valueFlags = (byte) (bytes[nextIndex] & 0x07);
	}

	/**
	 * @return the cumulativeFare
	 */
	public short getCumulativeFare() {
		return cumulativeFare;
	}

	/**
	 * @return the journeyLegCount
	 */
	public byte getJourneyLegCount() {
		return journeyLegCount;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @return the valueCurrencyCode
	 */
	public byte getValueCurrencyCode() {
		return valueCurrencyCode;
	}

	/**
	 * @return the valueFlags. <br>
	 *         LSB-->MSB
	 *         <br>
	 *         <p>
	 *         Bit 0 - Auto Top Up Enabled for IPE
	 *         </p>
	 *         <p>
	 *         Bit 1 - IPE has priority
	 *         </p>
	 *         <p>
	 *         Bit 2 - Internal Auto Top Up Enabled for IPE
	 *         </p>
	 *         <p>
	 *         All Others ignored
	 *         </p>
	 */
	public byte getValueFlags() {
		return valueFlags;
	}

	/**
	 * @return true if auto top up is enabled, false if not
	 */
	public boolean isAutoTopUpEnabled() {
		return ByteUtils.isBitSet(valueFlags, 0);
	}

	/**
	 * @return true if internal auto top up is enabled, false if not
	 */
	public boolean isInternalAutoTopUpEnabled() {
		return ByteUtils.isBitSet(valueFlags, 2);
	}

	/**
	 * @return true if IPE has priority, false if IPE does not have priority.
	 */
	public boolean isPriorityIPE() {
		return (ByteUtils.isBitSet(valueFlags, 1));
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VRType2 [value=");
		NumberFormat natIntCurrency = NumberFormat.getCurrencyInstance();
		// The value is treated as minor units and shown in the default locale currency, not in
		// valueCurrencyCode.
		builder.append(natIntCurrency.format(value / 100.0));
		builder.append(", valCurrencyCode=");
		builder.append(valueCurrencyCode);
		builder.append(", journeyLegCount=");
		builder.append(journeyLegCount);
		builder.append(", cumulativeFare=");
		builder.append(cumulativeFare);
		builder.append(", isAutoTopUpEnabled=");
		builder.append(isAutoTopUpEnabled());
		builder.append(", isPriorityIPE=");
		builder.append(isPriorityIPE());
		builder.append(", isInternalTopUpEnabled=");
		builder.append(isInternalAutoTopUpEnabled());
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}
}
