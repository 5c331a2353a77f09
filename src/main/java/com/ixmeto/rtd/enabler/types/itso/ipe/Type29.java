package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.LOCE;

import java.util.Arrays;
import java.util.Calendar;

/**
 * ITSO type 29 IPE, holding either coupon/cash data (format revision 1) or
 * journey/transfer data (other revisions)
 */
public class Type29 extends IPE {
	private static final long serialVersionUID = 1L;

	/**
	 * Is this an Euro?
	 */
	private boolean euro;

	/**
	 * Scaling factor
	 */
	private byte scalingFactor;

	/**
	 * Flag for offPeak
	 */
	private boolean offPeakOnly; // 0
	/**
	 * Flag for weekdayOnly
	 */
	private boolean weekdayOnly; // 1
	/**
	 * Flag for First Class
	 */
	private boolean firstClass; // 2
	/**
	 * Flag for ownerExpiry
	 */
	private boolean ownerExpiry; // 3

	/**
	 * Flag for fareValue
	 */
	private boolean fareValue;
	/**
	 * Fare bytes
	 */
	private String fareBytes;
	/**
	 * AreaValidityOrigin
	 */
	private LOCE areaValidityOrigin;
	/**
	 * AreaValidityDestination
	 */
	private LOCE areaValidityDest;

	/**
	 * Qty remaining
	 */
	private short qtyRemaining;
	/**
	 * (Optional) scaledQtyBackup
	 */
	private String scaledQtyBackup;

	/**
	 * Flag for coupon
	 */
	private boolean coupon;
	/**
	 * Flag for recordAlighting
	 */
	private boolean recordAlighting;
	/**
	 * Usage record
	 */
	private LOCE usageRec;

	/**
	 * Journey/Transfer
	 */
	private byte passbackTime;
	private byte maxDailyJourneys;
	private byte maxTransfers;

	/**
	 * Multi-Journey
	 */
	private Calendar comDTS;
	private byte transferCounter;
	private byte dailyJnyCounter;
	private Calendar lastUseDTS;

	/**
	 * (Optional) Sequence number
	 */
	private short seqNum;

	/**
	 * Issue Date
	 */
	private Calendar issueDate;

	/**
	 * Amount Paid
	 */
	private Amount amountPaid;

	/**
	 * Constructor
	 *
	 * @param parent
	 *            This object's parent
	 * @param ipeBytes
	 *            Bytes consisting of the IPE
	 * @param offset
	 *            Not used; the IPE is read from the start of the array
	 */
	Type29(IPEDirEntry parent, byte[] ipeBytes, int offset) {
		super(parent, ipeBytes, 0);

		// init
		euro = false;
		scalingFactor = 0;
		offPeakOnly = false;
		weekdayOnly = false;
		firstClass = false;
		ownerExpiry = false;
		fareValue = false;
		fareBytes = null;
		areaValidityOrigin = null;
		areaValidityDest = null;
		qtyRemaining = 0;
		scaledQtyBackup = null;
		coupon = false;
		recordAlighting = false;
		usageRec = null;
		passbackTime = 0;
		maxDailyJourneys = 0;
		maxTransfers = 0;
		comDTS = CalendarUtils.createITSOBaseDate();
		transferCounter = 0;
		dailyJnyCounter = 0;
		lastUseDTS = CalendarUtils.createITSOBaseDate();
		seqNum = 0;

		int b;
		int b1;
		int b2;
		int i;

		// Issue date is the top 14 bits of bytes 2-3: byte 2 gives the high 8, the upper 6 bits of
		// byte 3 the low 6. For example 0x12 0x34 gives ((0x12 << 8) | 0x34) >>> 2 = 0x048D. The
		// low two bits of byte 3 are read separately below.
		this.issueDate = CalendarUtils.createITSODate(((((ipeBytes[2] & 0xFF) << 8)
				| (ipeBytes[3] & 0xFC)) >>> 2));
		this.euro = ByteUtils.isBitSet(ipeBytes[3], 1);

		byte acmCode;
		int paidAmount;

		// Format revision 1 stores coupon/cash data in bytes 3-6. Any other revision stores
		// journey/transfer limits in bytes 4-5 and leaves amountPaid null.
		if (super.getHeader().getFormatRevision() == 1) {
			// If this version-1, record is coupon/cash
			this.coupon = ByteUtils.isBitSet(ipeBytes[3], 0);

			this.scalingFactor = (byte) ((ipeBytes[4] & 0xF0) >>> 4);
			acmCode = (byte) (ipeBytes[4] & 0x0F);

			b1 = (int) (ipeBytes[5] & 0xFF);
			b2 = (int) (ipeBytes[6] & 0xFF);

			// Paid amount is an unsigned 16-bit big-endian value, 0..65535, so it fits in an int
			// without going negative.
			paidAmount = (b1 << 8) | b2;
			this.amountPaid = new Amount(acmCode, (short) 0, (byte) 0, paidAmount);
		} else {
			// In this layout the scaling factor sits in the low nibble of byte 5, not the high
			// nibble of byte 4 as in revision 1.
			this.passbackTime = (byte) ((ipeBytes[4] & 0xF0) >>> 4);
			this.maxDailyJourneys = (byte) (ipeBytes[4] & 0x0F);
			this.maxTransfers = (byte) ((ipeBytes[5] & 0xF0) >>> 4);
			this.scalingFactor = (byte) (ipeBytes[5] & 0x0F);
		}

		// The high nibble of byte 7 holds the four restriction flags in bits 0-3, matching the
		// numbers noted on the fields.
		b = (byte) ((ipeBytes[7] & 0xF0) >>> 4);

		this.offPeakOnly = ByteUtils.isBitSet((byte) b, 0);
		this.weekdayOnly = ByteUtils.isBitSet((byte) b, 1);
		this.firstClass = ByteUtils.isBitSet((byte) b, 2);
		this.ownerExpiry = ByteUtils.isBitSet((byte) b, 3);

		// A zero low nibble in byte 7 means bytes 8-15 hold a fare. A non-zero nibble means they
		// hold two four-byte area validity LOCEs, so exactly one of fareBytes and the area pair is
		// set.
		if ((ipeBytes[7] & 0x0F) == 0) {
			this.fareValue = ByteUtils.isBitSet(ipeBytes[8], 7);
			// This clears the fare value flag inside the caller's array, so the flag never appears
			// in fareBytes. The caller's bytes are changed in place.
			ipeBytes[8] &= 0x7F;
			this.fareBytes = ByteUtils.byteArrayToString(ipeBytes, 8, 8);
		} else {
			// This writes back into the caller's array, clearing the restriction flags in byte 7
			// before the LOCEs are built from it.
			ipeBytes[7] &= 0x0F;
			// The nibble is offset by 0xC8 to make the type byte passed to LOCE. For example
			// nibble 3 gives 0xCB, and the byte arithmetic keeps the sum within 8 bits.
			b = (byte) ((byte) (ipeBytes[7] & 0x0F) + 0xC8);
			this.areaValidityOrigin = new LOCE(8, ipeBytes, (byte) b, 4);
			this.areaValidityDest = new LOCE(12, ipeBytes, (byte) b, 4);
		}

		if (super.getHeader().getFormatRevision() == 1) {
			// check if this version-1, record alighting is used or not
			this.recordAlighting = (ipeBytes[18] & 0x20) != 0;

			// The top two bits of byte 18 are offset by 0xC8 to give the usage record LOCE type,
			// so 0..3 maps to 0xC8..0xCB.
			b = (byte) ((byte) ((ipeBytes[18] & 0xC0) >>> 6) + 0xC8);

			// Bytes 18-19 hold the quantity as 13 bits, with the top three bits of byte 18 masked
			// off. The value is stored inverted, so 0x1FFF minus the raw value is the count left,
			// and raw 0 means 8191 remain.
			this.qtyRemaining = (short) (((ipeBytes[18] & 0x1F) << 8) | (ipeBytes[19] & 0xFF));
			this.qtyRemaining = (short) (0x1FFF - this.qtyRemaining);
			this.usageRec = new LOCE(20, ipeBytes, (byte) b, 4);
		} else {
			this.comDTS = CalendarUtils.byteArrayToDTS(ipeBytes, 16);
			// Here the remaining quantity is one inverted byte: a raw 0xFF means 0 left and a raw
			// 0x00 means 255 left.
			this.qtyRemaining = (short) (0xFF - ByteUtils.b2s(ipeBytes[19]));
			this.transferCounter = (byte) ((ipeBytes[20] & 0xF0) >>> 4);
			this.dailyJnyCounter = (byte) (ipeBytes[20] & 0x0F);
			this.lastUseDTS = CalendarUtils.byteArrayToDTS(ipeBytes, 21);
		}

		// Both layouts end their fixed data before byte 24, so the optional fields start there.
		i = 24;

		if (isSeqNumPresent()) {
			this.seqNum = (short) ByteUtils.b2s(ipeBytes[i]);
			i++;
		}

		// Align on 4 byte boundary
		while (i % 4 != 0) {
			i++;
		}

		// The instance ID takes 8 bytes and is followed by an 8-byte seal. The optional 4-byte
		// scaled quantity backup comes after both.
		this.instanceID = new IPEInstanceID(i, ipeBytes);
		i += 8;

		this.seal = Arrays.copyOfRange(ipeBytes, i, i + 8);
		i += 8;

		// The backup is read only when bit 3 of the header bitmap is set; otherwise
		// scaledQtyBackup stays null.
		if (isScaledQtyBackupUsed()) {
			this.scaledQtyBackup = ByteUtils.byteArrayToString(ipeBytes, i, 4);
		}
	}

	/**
	 * Gets payment information
	 *
	 * @return Returns the amountPaid.
	 */
	public Amount getAmountPaid() {
		return this.amountPaid;
	}

	/**
	 * @return Returns the areaValidityDest.
	 */
	public LOCE getAreaValidityDest() {
		return this.areaValidityDest;
	}

	/**
	 * Gets area validity origin
	 *
	 * @return Returns the areaValidityOrigin.
	 */

	public LOCE getAreaValidityOrigin() {
		return this.areaValidityOrigin;
	}

	/**
	 * @return Returns the comDTS.
	 */
	public Calendar getComDTS() {
		return this.comDTS;
	}

	/**
	 * @return Returns the dailyJnyCounter.
	 */
	public byte getDailyJnyCounter() {
		return this.dailyJnyCounter;
	}

	/**
	 * @return Returns the fareBytes.
	 */
	public String getFareBytes() {
		return this.fareBytes;
	}

	/**
	 * @return Returns the instanceID.
	 */
	public IPEInstanceID getInstanceID() {
		return this.instanceID;
	}

	/**
	 * @return Returns the issueDate.
	 */
	public Calendar getIssueDate() {
		return this.issueDate;
	}

	/**
	 * @return Returns the lastUseDTS.
	 */
	public Calendar getLastUseDTS() {
		return this.lastUseDTS;
	}

	/**
	 * @return Returns the maxDailyJourneys.
	 */
	public byte getMaxDailyJourneys() {
		return this.maxDailyJourneys;
	}

	/**
	 * @return Returns the maxTransfers.
	 */
	public byte getMaxTransfers() {
		return this.maxTransfers;
	}

	/**
	 * @return Returns the passbackTime.
	 */
	public byte getPassbackTime() {
		return this.passbackTime;
	}

	/**
	 * @return Returns the qtyRemaining.
	 */
	public int getQtyRemaining() {
		return this.qtyRemaining;
	}

	/**
	 * @return Returns the scaledQtyBackup.
	 */
	public String getScaledQtyBackup() {
		return this.scaledQtyBackup;
	}

	/**
	 * @return Returns the scalingFactor.
	 */
	public byte getScalingFactor() {
		return this.scalingFactor;
	}

	/**
	 * @return Returns the seqNum.
	 */
	public short getSeqNum() {
		return this.seqNum;
	}

	/**
	 * @return Returns the transferCounter.
	 */
	public byte getTransferCounter() {
		return this.transferCounter;
	}

	/**
	 * @return Returns the usageRec.
	 */
	public LOCE getUsageRec() {
		return this.usageRec;
	}

	/**
	 * Checks if coupon is set
	 *
	 * @return Returns the coupon.
	 */
	public boolean isCoupon() {
		return this.coupon;
	}

	/**
	 * Checks if Euros are used
	 *
	 * @return Returns the euro.
	 */
	public boolean isEuro() {
		return this.euro;
	}

	/**
	 * @return Returns the fareValue.
	 */
	public boolean isFareValue() {
		return this.fareValue;
	}

	/**
	 * @return Returns the firstClass.
	 */
	public boolean isFirstClass() {
		return this.firstClass;
	}

	/**
	 * @return Returns the offPeakOnly.
	 */

	public boolean isOffPeakOnly() {
		return this.offPeakOnly;
	}

	/**
	 * @return Returns the ownerExpiry.
	 */

	public boolean isOwnerExpiry() {
		return this.ownerExpiry;
	}

	/**
	 * @return Returns the recordAlighting.
	 */
	public boolean isRecordAlighting() {
		return this.recordAlighting;
	}

	/**
	 * @return Returns the scaledQtyBackupUsed.
	 */
	public boolean isScaledQtyBackupUsed() {
		// Bit 3 of the header bitmap marks the scaled quantity backup as present. The constructor
		// relies on this to decide whether to read 4 more bytes.
		return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
	}

	/**
	 * Is the sequence Number present?
	 *
	 * @return Returns the seqNumPresent.
	 */
	public boolean isSeqNumPresent() {
		// Bit 4 of the header bitmap marks the sequence number as present. The constructor uses it
		// to decide whether byte 24 is a sequence number.
		final byte b = super.getHeader().getBitMap();
		return ByteUtils.isBitSet(b, 4);
	}

	/**
	 * @return Returns the weekdayOnly.
	 */

	public boolean isWeekdayOnly() {
		return this.weekdayOnly;
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder(super.toString());
		buf.append(", issueDate=");
		buf.append(CalendarUtils.getRTDSFormattedDateWithTime(this.issueDate));
		buf.append(", isEuro=");
		buf.append(this.euro);
		buf.append(", ScalingFactor=");
		buf.append(this.scalingFactor);

		// check if this version-1, show coupon/cash
		if (super.getHeader().getFormatRevision() == 1) {
			buf.append(", amountPaid=");
			buf.append(this.amountPaid);
		} else {
			buf.append(", passbackTime=");
			buf.append(this.passbackTime);
			buf.append(", maxDailyJourneys=");
			buf.append(this.maxDailyJourneys);
			buf.append(", maxTransfers=");
			buf.append(this.maxTransfers);
		}

		buf.append(", offPeakOnly=");
		buf.append(this.offPeakOnly);
		buf.append(", weekdayOnly=");
		buf.append(this.weekdayOnly);
		buf.append(", firstClass=");
		buf.append(this.firstClass);
		buf.append(", ownerExpiry=");
		buf.append(this.ownerExpiry);

		// Only one of fareBytes and the area validity pair is filled, so fareBytes being null
		// selects the area validity branch.
		if (this.fareBytes != null) {
			buf.append(", isFareValue=");
			buf.append(this.fareValue);
			buf.append(", fareBytes=0x");
			buf.append(this.fareBytes);
		} else {
			buf.append(", areaValidityOrigin=");
			buf.append(this.areaValidityOrigin);
			buf.append(", areaValidityDest=");
			buf.append(this.areaValidityDest);
		}
		buf.append(", qtyRemaining=");
		buf.append(this.qtyRemaining);

		// check if this version-1, show the record alighting
		if (super.getHeader().getFormatRevision() == 1) {
			buf.append(", recordAlighting=");
			buf.append(this.recordAlighting);
			buf.append(", usageRec=");
			buf.append(this.usageRec);
		} else {
			buf.append(", comDTS=");
			buf.append(CalendarUtils.getRTDSFormattedDateWithTime(this.comDTS));
			buf.append(", transferCounter=");
			buf.append(this.transferCounter);
			buf.append(", dailyJnyCounter=");
			buf.append(this.dailyJnyCounter);
			buf.append(", lastUseDTS=");
			buf.append(CalendarUtils.getRTDSFormattedDateWithTime(this.lastUseDTS));
		}

		if (isScaledQtyBackupUsed()) {
			buf.append(", scaledQtyBackup=");
			buf.append(this.scaledQtyBackup);
		}

		// The sequence number is shown only when the constructor read one, using the same bitmap
		// test.
		if (isSeqNumPresent()) {
			buf.append(", seqNum=");
			buf.append(this.seqNum);
		}

		buf.append(", instanceID=");
		buf.append(this.instanceID);

		buf.append(", seal=0x");
		buf.append(ByteUtils.byteArrayToString(this.seal));
		buf.append("]");
		return buf.toString();
	}
}
