package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.HalfDayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.util.Calendar;

/**
 * Base superclass for IPEs representing entitlements. Defines members and
 * getters common to all entitlement IPEs.
 * 
 */
public abstract class EntitlementIPE extends IPE {

    /**
     * Serial ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * CPICC.
     */
    protected int cpicc;

    /**
     * ID flags; candidates for having bitmask enums defined for them.
     */
    protected short idFlags;

    /**
     * Whether rounding flags are enabled.
     */
    protected boolean areRoundingFlagsEnabled;

    /**
     * Remove date.
     */
    protected short removeDate;

    /**
     * Passback time.
     */
    protected byte passbackTime;

    /**
     * Deposit amount.
     */
    protected Amount deposit;

    /**
     * Entitlement expiry date.
     */
    protected Calendar entitlementExpDate;

    /**
     * Rounding flag.
     */
    protected boolean roundingFlag;

    /**
     * Holder ID.
     */
    protected int holderID;

    /**
     * Rounding value flag.
     */
    protected boolean roundingValueFlag;

    /**
     * Concession class IOP.
     */
    protected ITSOCodeResolver.ProfileCodeIOP concClass;

    /**
     * Secondary holder ID.
     */
    protected int secondaryHolderID;

    /**
     * Half day of week.
     */
    protected HalfDayOfWeek halfDayOfWeek;

    /**
     * Entitlement code.
     */
    protected ITSOCodeResolver.EntitlementTypeCode entitlementCode;

    /**
     * Geographic restriction; valid at or from which location.
     */
    protected LOC1 validAtOrFrom;

    /**
     * Geographic restriction; valid to which location.
     */
    protected LOC1 validTo;

    /**
     * Creates a new EntitlementIPE.
     * 
     * @param dirEntry
     *            the directory entry for this IPE.
     * @param data
     *            the data that makes up this IPE.
     * @param offset
     *            the index of the first data byte of the IPE contents.
     */
    protected EntitlementIPE(IPEDirEntry dirEntry, byte[] data, int offset) {
        // Subclasses fill the fields of this class while parsing; until then they hold their
        // default values.
        super(dirEntry, data, offset);
    }

    /**
     * Whether rounding flags are enabled.
     * 
     * @return areRoundingFlagsEnabled
     */
    public boolean getAreRoundingFlagsEnabled() {
        return areRoundingFlagsEnabled;
    }

    /**
     * The CPICC.
     * 
     * @return CPICC
     */
    public int getCPICC() {
        return cpicc;
    }

    /**
     * The concession class IOP.
     * 
     * @return concession class IOP
     */
    public ITSOCodeResolver.ProfileCodeIOP getConcClass() {
        return concClass;
    }

    /**
     * The deposit amount.
     * 
     * @return deposit amount
     */
    public Amount getDeposit() {
        return deposit;
    }

    /**
     * Returns the entitlement code.
     * 
     * @return entitlement code
     */
    public ITSOCodeResolver.EntitlementTypeCode getEntitlementCode() {
        return entitlementCode;
    }

    /**
     * Returns the entitlement expiry date.
     * 
     * @return entitlement expiry date
     */
    public Calendar getEntitlementExpDate() {
        return entitlementExpDate;
    }

    /**
     * The gender to which the concession applies.
     * 
     * @return gender code
     */
    public ITSOCodeResolver.Gender getGender() {
        // Gender is held in bits 1 and 2 of the ID flags
        return ITSOCodeResolver.Gender.values()[(idFlags & 6) >> 1];
    }

    /**
     * The half day of week.
     * 
     * @return halfDayOfWeek
     */
    public HalfDayOfWeek getHalfDayOfWeek() {
        return halfDayOfWeek;
    }

    /**
     * The holder ID.
     * 
     * @return holderID
     */
    public int getHolderID() {
        return holderID;
    }

    /**
     * Returns the ID flags.
     * 
     * @return idFlags
     */
    public short getIdFlags() {
        return idFlags;
    }

    /**
     * Passback time.
     * 
     * @return passback time
     */
    public byte getPassbackTime() {
        return passbackTime;
    }

    /**
     * The print ticket flag.
     * 
     * @return printTicket
     */
    public boolean getPrintTicket() {
        // Bit 5 of the ID flags holds the print ticket flag.
        return ByteUtils.isBitSet(idFlags, 5);
    }

    /**
     * The remove date.
     * 
     * @return remove date
     */
    public short getRemoveDate() {
        return removeDate;
    }

    /**
     * The secondary holder ID.
     * 
     * @return secondaryHolderID
     */
    public int getSecondaryHolderID() {
        return secondaryHolderID;
    }

    /**
     * The geographic restriction Valid at or from which location. May be null.
     * 
     * @return validAtOrFrom
     */
    public LOC1 getValidAtOrFrom() {
        return validAtOrFrom;
    }

    /**
     * Returns the geographic restriction valid to location. May be null.
     * 
     * @return the geographic restriction valid to location or null
     */
    public LOC1 getValidTo() {
        return validTo;
    }

    /**
     * Returns the flag indicating whether a companion is allowed.
     * 
     * @return companion allowed.
     */
    public boolean isCompanionAllowed() {
        // Bit 4 of the ID flags marks whether a companion is allowed.
        return ByteUtils.isBitSet(idFlags, 4);
    }

    /**
     * Returns the flag indicating whether or not the deposit is refundable.
     * 
     * @return true if the deposit is refundable
     */
    public boolean isDepositRefundable() {
        // Bit 6 of the ID flags marks the deposit as refundable, apart from the shell deposit held
        // in bit 7.
        return ByteUtils.isBitSet(idFlags, 6);
    }

    /**
     * Returns the flag indicating whether a half day of week is present.
     * 
     * @return true if halfDayOfWeek is present.
     */
    public abstract boolean isHalfDayOfWeekPresent();

    /**
     * Returns the flag indicating whether the concession is personalised.
     * 
     * @return true if personalised
     */
    public boolean isPersonalised() {
        // Bit 0 of the ID flags holds the personalised flag.
        return ByteUtils.isBitSet(idFlags, 0);
    }

    /**
     * Returns the rounding flag.
     * 
     * @return the rounding flag.
     */
    public boolean isRoundingFlag() {
        return roundingFlag;
    }

    /**
     * Returns the rounding value flag.
     * 
     * @return the rounding value flag
     */
    public boolean isRoundingValueFlag() {
        return roundingValueFlag;
    }

    /**
     * Returns the flag indicating whether or not a secondaryHolderID will be
     * used.
     * 
     * @return true if a secondaryHolderID will be used, false otherwise
     */
    public boolean isSecondaryHolderIDPresent() {
        // This reads the header bitmap rather than the ID flags, so it needs the header to be set.
        return ByteUtils.isBitSet(getHeader().getBitMap(), 1);
    }

    /**
     * Returns the flag indicating whether or not the shell deposit is
     * refundable.
     * 
     * @return true if the shell has a refundable deposit.
     */
    public boolean isShellDepRefundable() {
        // Bit 7 of the ID flags is the shell deposit flag, separate from the entitlement deposit
        // in bit 6.
        return ByteUtils.isBitSet(idFlags, 7);
    }

    /**
     * Is the URI present? This is stored in a bit.
     * 
     * @return URI present flag
     */
    public boolean isURIPresent() {
        // Bit 3 of the ID flags marks whether the URI is present.
        return ByteUtils.isBitSet(idFlags, 3);
    }

    /**
     * Returns the flag indicating whether a ValidAtOrFrom location is present.
     * 
     * @return true if validAtOrFrom is present.
     */
    public boolean isValidAtOrFromPresent() {
        // The ValidAtOrFrom location has no flag of its own and is present exactly when the half
        // day of week is.
        return isHalfDayOfWeekPresent();
    }

}
