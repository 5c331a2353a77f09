/*
 * Decodes one fixed-layout binary record into typed fields, all inside the constructor. The
 * constructor unpacks the issue date, amount, flags and either fare bytes or two area LOCEs. It
 * then reads the last-use timestamp and an optional sequence number, and finds a 4-byte-aligned
 * offset. The instance ID, seal and packed expiry ticks are read from that offset. The getters
 * only return the values parsed there. toString repeats the same fare-or-area and sequence-number
 * choices, so its output matches what was decoded.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.LOCE;

import java.util.Arrays;
import java.util.Calendar;

public class Type28 extends IPE
{

    private static final long serialVersionUID = 1L;

    private Calendar issueDate;
    private boolean isEuro = false;
    private byte passbackTime = 0;
    private Amount amountPaid;
    private boolean offPeakOnly = false;
    private boolean weekdayOnly = false;
    private boolean firstClass = false;
    private boolean ownerDefinedExpiry = false;

    /**
     * Set only when the fare branch of the constructor runs; otherwise it stays false.
     */
    private boolean isFareValue = false;
    // Either Fare or Area validity is set. If Fare is set, areaValidity stuff
    // is not set. If
    // area validity is set, fare stuff is not set.
    private String fareBytes = null;
    /**
     * These two stay null when fare bytes are decoded, and fareBytes stays null when these are
     * decoded.
     */
    private LOCE areaValidityOrigin = null;
    private LOCE areaValidityDest = null;

    /**
     * Each tick holds a 5-bit value, so it is in the range 0 to 31.
     */
    private byte expiryTick1 = 0;
    private byte expiryTick2 = 0;
    private byte expiryTick3 = 0;
    private byte expiryTick4 = 0;
    private byte expiryTick5 = 0;
    private byte expiryTick6 = 0;
    private boolean validOnDayOfIssue = false;
    private boolean validOnDayOfExpiry = false;
    private Calendar lastUseDTS;
    /**
     * Stays 0 when the header bitmap reports no sequence number.
     */
    private short seqNum = 0;

    /**
     * The constructor changes bytes 7 or 8 of the caller's data array, so callers must not reuse
     * that array expecting the original contents. The ptr argument is not read here.
     */
    Type28(IPEDirEntry entry, byte[] data, final int ptr)
    {
        super(entry, data, 0);
        // Takes a 14-bit value from the 8 bits of byte 2 and the top 6 bits of byte 3. For
        // example, 0x12 and 0x35 give (0x1200 | 0x34) >>> 2 = 0x48D = 1165.
        int dateBits = ((data[2] & 0xFF) << 8 | (data[3] & 0xFC)) >>> 2;

        issueDate = CalendarUtils.createITSODate(dateBits);
        isEuro = ByteUtils.isBitSet(data[3], 1);
        // Byte 4 is split into two nibbles: the high nibble is the passback time and the low
        // nibble is the amount indicator, each 0 to 15.
        passbackTime = (byte) ((data[4] & 0xF0) >>> 4);
        byte amountIndicator = (byte) (data[4] & 0xF);

        // Forms an unsigned 16-bit amount from bytes 5 and 6 in big-endian order, so 0x01 and 0xF4
        // give 500.
        int amountMajor = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
        amountPaid = new Amount(amountIndicator, (short) 0, (byte) 0, amountMajor);

        // The high nibble of byte 7 carries four flags, which are tested below by bit index on the
        // shifted nibble.
        byte flags = (byte) ((data[7] & 0xF0) >>> 4);
        offPeakOnly = ByteUtils.isBitSet(flags, 0);
        weekdayOnly = ByteUtils.isBitSet(flags, 1);
        firstClass = ByteUtils.isBitSet(flags, 2);
        ownerDefinedExpiry = ByteUtils.isBitSet(flags, 3);
        int fareFlag = data[7] & 0xF;

        // The low nibble of byte 7 selects the layout. A value of 0 means bytes 8 onward hold fare
        // data, and any other value means they hold origin and destination LOCEs.
        if (fareFlag == 0)
        {
            isFareValue = ByteUtils.isBitSet(data[8], 7);
            // Clear the fare value flag bit before reading the fare bytes
            data[8] = (byte) (data[8] & 0x7F);
            // Eight bytes from offset 8 become a string. Because byte 8 was masked above, its top
            // bit is not part of fareBytes.
            fareBytes = ByteUtils.byteArrayToString(data, 8, 8);
        }
        else
        {
            // Keep only the low 4 bits of byte 7
            data[7] = (byte) (data[7] & 0x0F);
            // The low nibble of byte 7, plus a constant, is passed as the same bit-length value to
            // both LOCEs, which start at offsets 8 and 12.
            byte locBitLen = (byte) ((byte) (data[7] & 0xF) + 200);
            areaValidityOrigin = new LOCE(8, data, locBitLen, 4);
            areaValidityDest = new LOCE(12, data, locBitLen, 4);
        }
        // The last-use timestamp always starts at byte 21, whichever layout was chosen above.
        lastUseDTS = CalendarUtils.byteArrayToDTS(data, 21);

        int offset = 0;
        // When the header bitmap shows a sequence number, it occupies byte 24, which moves the
        // variable part one byte later.
        if (isSeqNumPresent())
        {
            offset = 25;
            seqNum = ByteUtils.b2s(data[24]);
        }
        else
        {
            offset = 24;
        }
        // Align offset up to the next multiple of 4
        while (offset % 4 != 0)
        {
            offset++;
        }
        // After alignment the offset is 28 with a sequence number (25 rounded up) or 24 without
        // one. The instance ID starts here, the 8-byte seal starts 8 bytes later, and the ticks
        // start 16 bytes later.
        this.instanceID = new IPEInstanceID(offset, data);
        this.seal = Arrays.copyOfRange(data, offset + 8, offset + 8 + 8);
        offset = offset + 8 + 8;

        // Six 5-bit expiry ticks followed by the two validity flags
        expiryTick1 = (byte) ((data[offset] & 0xF8) >>> 3);
        // Java evaluates operands left to right, so data[offset++] reads the current byte before
        // the right-hand data[offset] reads the next one. Each tick that spans two bytes is joined
        // this way, and the six ticks cover 30 bits across 4 bytes.
        expiryTick2 = (byte) (((data[offset++] & 0x07) << 2) | ((data[offset] & 0xC0) >>> 6));
        expiryTick3 = (byte) ((data[offset] & 0x3E) >>> 1);
        expiryTick4 = (byte) (((data[offset++] & 0x01) << 4) | ((data[offset] & 0xF0) >>> 4));
        expiryTick5 = (byte) (((data[offset++] & 0x0F) << 1) | ((data[offset] & 0x80) >>> 7));
        expiryTick6 = (byte) ((data[offset] & 0x7C) >>> 2);
        // The last two bits of the fourth tick byte, after expiryTick6, are the day-of-issue and
        // day-of-expiry validity flags.
        validOnDayOfIssue = ByteUtils.isBitSet(data[offset], 1);
        validOnDayOfExpiry = ByteUtils.isBitSet(data[offset], 0);
    }

    /**
     * @return the issueDate
     */
    public Calendar getIssueDate()
    {
        return this.issueDate;
    }

    public boolean isEuro()
    {
        return this.isEuro;
    }

    /**
     * @return the passbackTime
     */
    public byte getPassbackTime()
    {
        return this.passbackTime;
    }

    /**
     * @return the amountPaid
     */
    public Amount getAmountPaid()
    {
        return amountPaid;
    }

    public boolean isOffPeakOnly()
    {
        return this.offPeakOnly;
    }

    public boolean isWeekdayOnly()
    {
        return this.weekdayOnly;
    }

    public boolean isFirstClass()
    {
        return this.firstClass;
    }

    public boolean isOwnerDefinedExpiryTime()
    {
        return ownerDefinedExpiry;
    }

    public boolean isFareValue()
    {
        return isFareValue;
    }

    /**
     * @return the fareBytes
     */
    public String getFareBytes()
    {
        return this.fareBytes;
    }

    /**
     * @return the areaValidityOrigin
     */
    public LOCE getAreaValidityOrigin()
    {
        return this.areaValidityOrigin;
    }

    /**
     * @return the areaValidityDest
     */
    public LOCE getAreaValidityDest()
    {
        return areaValidityDest;
    }

    /**
     * @return the expiryTick1
     */
    public byte getexpiryTick1()
    {
        return expiryTick1;
    }

    /**
     * @return the expiryTick2
     */
    public byte getexpiryTick2()
    {
        return expiryTick2;
    }

    /**
     * @return the expiryTick3
     */
    public byte getexpiryTick3()
    {
        return this.expiryTick3;
    }

    /**
     * @return the expiryTick4
     */
    public byte getexpiryTick4()
    {
        return expiryTick4;
    }

    /**
     * @return the expiryTick5
     */
    public byte getexpiryTick5()
    {
        return expiryTick5;
    }

    /**
     * @return the expiryTick6
     */
    public byte getexpiryTick6()
    {
        return expiryTick6;
    }

    /**
     * @return the validOnDayOfIssue
     */
    public boolean isValidOnDayOfIssue()
    {
        return validOnDayOfIssue;
    }

    /**
     * @return the validOnDayOfExpiry
     */
    public boolean isValidOnDayOfExpiry()
    {
        return this.validOnDayOfExpiry;
    }

    /**
     * @return the lastUseDTS
     */
    public Calendar getLastUseDTS()
    {
        return this.lastUseDTS;
    }

    /**
     * @return the seqNum
     */
    public short getSeqNum()
    {
        return seqNum;
    }

    public boolean isSeqNumPresent()
    {
        // Bit 7 of the header bitmap decides whether byte 24 is a sequence number. The constructor
        // reads this after super(...) returns, and the parsed offsets depend on it.
        return ByteUtils.isBitSet(super.getHeader().getBitMap(), 7);
    }

    @Override
    public String toString()
    {
        // Extends the superclass text and appends each decoded field, then adds a closing bracket.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", issueDate=");
        sb.append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate));
        sb.append(", isEuro=");
        sb.append(isEuro);
        sb.append(", passbackTime=");
        sb.append(passbackTime);
        sb.append(", amountPaid=");
        sb.append(amountPaid);
        sb.append(", offPeakOnly=");
        sb.append(offPeakOnly);
        sb.append(", weekdayOnly=");
        sb.append(weekdayOnly);
        sb.append(", firstClass=");
        sb.append(firstClass);
        sb.append(", ownerExpiry=");
        sb.append(ownerDefinedExpiry);

        // A non-null fareBytes means the fare branch ran, so only that branch's fields are
        // printed. Otherwise the two area LOCEs are printed.
        if (fareBytes != null)
        {
            sb.append(", isFareValue=");
            sb.append(isFareValue);
            sb.append(", fareBytes=0x");
            sb.append(fareBytes);
        }
        else
        {
            sb.append(", areaValidityOrigin=");
            sb.append(areaValidityOrigin);
            sb.append(", areaValidityDest=");
            sb.append(areaValidityDest);
        }
        sb.append(", lastUseDTS=");
        sb.append(CalendarUtils.getRTDSFormattedDateWithTime(lastUseDTS));

        sb.append(", expiryTick1=");
        sb.append(expiryTick1);
        sb.append(", expiryTick2=");
        sb.append(expiryTick2);
        sb.append(", expiryTick3=");
        sb.append(expiryTick3);
        sb.append(", expiryTick4=");
        sb.append(expiryTick4);
        sb.append(", expiryTick5=");
        sb.append(expiryTick5);
        sb.append(", expiryTick6=");
        sb.append(expiryTick6);

        sb.append(", validOnDayOfIssue=");
        sb.append(validOnDayOfIssue);
        sb.append(", validOnDayOfExpiry=");
        sb.append(validOnDayOfExpiry);

        // The sequence number is printed only under the same bitmap test the constructor used when
        // deciding whether to read it.
        if (isSeqNumPresent())
        {
            sb.append(", seqNum=");
            sb.append(seqNum);
        }
        sb.append(", instanceID=");
        sb.append(instanceID);
        sb.append(", seal=0x");
        sb.append(ByteUtils.byteArrayToString(seal));
        sb.append("]");
        return sb.toString();
    }

}
