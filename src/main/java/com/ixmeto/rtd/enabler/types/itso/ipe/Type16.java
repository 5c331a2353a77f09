package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.HalfDayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This class represents an IPE of Type 16, carrying entitlement and holder
 * identity data.
 * 
 */
public class Type16 extends EntitlementIPE {

  private static final long serialVersionUID = 1L;

  /** DOB of the holder */
  private Calendar dateOfBirth;

  /** the holder's forename */
  private String forename;

  /** the holder's language preference */
  private short language = 0;

  /** the holder's surname */
  private String surname;

  /** the deposit for the shell */
  private Amount shellDeposit;

  /**
   * Creates an instance of IPE carrying an Entitlement-and-Identity message
   * 
   * @param dirEntry
   *          the Directory entry that pertains to this IPE
   * @param ip
   *          the byte array representing an ITSO IP, starting where this IPE
   *          resides
   * @param cursor
   *          the index of the byte array where the IPE begins
   */
  public Type16(IPEDirEntry dirEntry, byte[] ip, int cursor) {
    super(dirEntry, ip, cursor);

    // skip the IPE Header and header reload flag
    cursor += 2;

    // Remove Date
    removeDate = ByteUtils.b2s(ip[cursor++]);

    // concession/pass issuer cost centre
    cpicc = (((int) ip[cursor++] & 0x0FF) << 8 | (int) ip[cursor++] & 0x0FF);

    // Initialisation flags
    idFlags = ByteUtils.b2s(ip[cursor++]);

    // Rounding flags
    areRoundingFlagsEnabled = ByteUtils.isBitSet(ip[cursor], 7); // check if
    // there are
    // and in that
    // case read
    // them
    passbackTime = (byte) (ip[cursor++] & 0x03F);

    // DOB
    try {

      // The DOB is read as 4 bytes rendered as 8 characters, so a date such as 1985-03-14 arrives
      // as "19850314" and is parsed with the yyyyMMdd pattern.
      String dobStr =
          ByteUtils.byteArrayToString(ip, cursor, 4);

      // The cursor moves past the DOB before parsing, so a date that fails to parse still leaves
      // the later fields aligned.
      cursor += 4;

      // check if patron opted not to provide DOB
      if (!dobStr.equals("00000000")) {

        // An all-zero DOB leaves dateOfBirth null, so callers must handle a null date.
        dateOfBirth = Calendar.getInstance();

        dateOfBirth.setTime(new SimpleDateFormat("yyyyMMdd")
            .parse(dobStr));

      }
    } catch (ParseException e) {
      // A parse failure is only printed and decoding carries on, with no date of birth.
      e.printStackTrace();
      dateOfBirth = null;
    }

    // language
    language = ByteUtils.b2s(ip[cursor++]);

    // Holder ID
    holderID =
        ((int) ip[cursor++] & 0x0FF) << 24 | ((int) ip[cursor++] & 0x0FF) << 16
            | ((int) ip[cursor++] & 0x0FF) << 8 | (int) ip[cursor++] & 0x0FF;

    // if Area Rounding Flags are in place, read them
    if (areRoundingFlagsEnabled) {

      // initialise the flags
      roundingFlag = ByteUtils.isBitSet(ip[cursor], 7); // fits in 1 bit
      // Neither flag read advances the cursor, because the rounding bits share a byte with the top
      // 6 bits of the Entitlement Expiry Date read next, which masks them off with 0x3F.
      roundingValueFlag = ByteUtils.isBitSet(ip[cursor], 6); // fits in 1 bit

    }

    // Entitlement Expiry Date
    entitlementExpDate = CalendarUtils.createITSODate((ip[cursor++] & 0x03F)
        << 8 | ip[cursor++] & 0xFF);

    // ************ Amounts
    byte purseMeans = (byte) ((ip[cursor] & 0x0F0) >> 4); // payment means

    // The upper nibble of the first byte is the payment means and the lower 12 bits are the
    // amount, so the value ranges from 0 to 4095.
    short purseAmt = (short) ((ip[cursor++] & 0x0F) << 8 | ip[cursor++] & 0xFF); // Amount

    byte shellMeans = (byte) ((ip[cursor] & 0x0F0) >> 4); // shell payment means

    // The shell deposit has the same layout as the purse amount: a means nibble followed by a
    // 12-bit amount.
    short shellAmt = (short) ((ip[cursor++] & 0x0F) << 8 | ip[cursor++] & 0xFF); // shell Amount

    // One byte carries both currency codes, the purse code in the high nibble and the shell code
    // in the low nibble, so the cursor moves only after the second one is read.
    byte purseCC = (byte) ((ip[cursor] & 0x0F0) >> 4);

    byte shellCC = (byte) (ip[cursor++] & 0x0F);

    // The high byte is not masked, so it is sign-extended and the tax is read as a signed 16-bit
    // value.
    short purseTax = (short) (ip[cursor++] << 8 | ip[cursor++] & 0xFF);

    short shellTax = (short) (ip[cursor++] << 8 | ip[cursor++] & 0xFF);

    // create shell deposit Amount
    shellDeposit = new Amount(shellMeans, shellTax, shellCC, shellAmt);

    // create deposit Amount
    deposit = new Amount(purseMeans, purseTax, purseCC, purseAmt);

    // Entitlement Code
    entitlementCode =
        codeAt(ITSOCodeResolver.EntitlementTypeCode.values(), ByteUtils
            .b2s(ip[cursor++]));

    // Concession Class
    concClass =
        codeAt(ITSOCodeResolver.ProfileCodeIOP.values(), ByteUtils
            .b2s(ip[cursor++]));

    // secondary Holder ID
    if (isSecondaryHolderIDPresent()) {
      // This field exists only when the header flag is set, and every later field shifts by 4
      // bytes depending on it.
      secondaryHolderID =
          ((int) ip[cursor++] & 0x0FF) << 24 | ((int) ip[cursor++] & 0x0FF) << 16
              | ((int) ip[cursor++] & 0x0FF) << 8 | (int) ip[cursor++] & 0x0FF;
    }

    // name
    if (isNamePresent()) {

      // get the length of the forename
      short forenameLength =
          (short) Math.min(ByteUtils.b2s(ip[cursor++]), ip.length - cursor);

      // get the forename
      forename = new String(ip, cursor, forenameLength);

      // skip the forename
      cursor += forenameLength;

      // get the length of the surname
      short surnameLength =
          (short) Math.min(ByteUtils.b2s(ip[cursor++]), ip.length - cursor);

      // get the surname
      surname = new String(ip, cursor, surnameLength);

      // skip the surname
      cursor += surnameLength;
    }

    // Half-Day of Week Map, followed by the Valid At Or From LOC1
    if (isHalfDayOfWeekPresent()) {

      // The Valid At Or From LOC1 is read only together with the Half-Day of Week Map, so both are
      // governed by the same presence bit.
      halfDayOfWeek =
          new HalfDayOfWeek(((int) ip[cursor++] & 0x0FF) << 8 | (int) ip[cursor++] & 0x0FF);

      // A LOC1 has variable length, so the cursor is advanced by the length of the decoded LOC1
      // rather than by a fixed size.
      validAtOrFrom = new LOC1(cursor, ip);

      cursor += validAtOrFrom.getFullLOC1().length;

    }

    // Valid To LOC1
    if (isValidToPresent()) {

      validTo = new LOC1(cursor, ip);

      cursor += validTo.getFullLOC1().length;

    }

    // IIN, instance ID and seal
    parseInstanceIDAndSeal(ip, cursor);

  }

  /**
   * Looks up a code by its position, giving <code>null</code> for a position
   * outside the known codes.
   */
  private static <E> E codeAt(E[] values, int index) {
    // An out-of-range index, including one from an unknown code byte, gives null rather than
    // throwing, so entitlementCode and concClass may be null.
    return index >= 0 && index < values.length ? values[index] : null;
  }

  /**
   * @return the dateOfBirth
   */
  public Calendar getDateOfBirth() {
    return dateOfBirth;
  }

  /**
   * @return the forename
   */
  public String getForename() {
    return forename;
  }

  /**
   * @return the language
   */
  public short getLanguage() {
    return language;
  }

  /**
   * @return the shellDeposit
   */
  public Amount getShellDeposit() {
    return shellDeposit;
  }

  /**
   * @return the surname
   */
  public String getSurname() {
    return surname;
  }

  /**
   * @return <code>true</code> if the Half-Day of Week Map has been present in
   *         the IPE message
   */
  @Override
  public boolean isHalfDayOfWeekPresent() {
    // Bit 3 of the header bitmap controls both the Half-Day of Week Map and the Valid At Or From
    // LOC1 that follows it.
    return ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
  }

  /**
   * @return <code>true</code> if Name has been present in the IPE message
   */
  public boolean isNamePresent() {
    // When bit 2 is set, two length-prefixed strings are present: the forename and then the
    // surname.
    return ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
  }

  /**
   * @return <code>true</code> if Valid To has been present in the IPE message
   */
  public boolean isValidToPresent() {
    // The Valid To LOC1 comes after the optional Half-Day and Valid At Or From block, so its
    // offset depends on bit 3.
    return ByteUtils.isBitSet(super.getHeader().getBitMap(), 4);
  }

  @Override
  public String toString() {

    // get the String from the superclass and prepend it
    StringBuilder sb = new StringBuilder(super.toString());

    sb.append(", removeDate=");
    sb.append(removeDate);

    sb.append(", concPassIssuerCostCentre=");
    sb.append(cpicc);

    sb.append(", isPersonalised=");
    sb.append(isPersonalised());

    sb.append(", gender=");
    sb.append(getGender());

    sb.append(", isURIPresent=");
    sb.append(isURIPresent());

    sb.append(", isCompanionAllowed=");
    sb.append(isCompanionAllowed());

    sb.append(", printTicket=");
    sb.append(getPrintTicket());

    sb.append(", isDepositRefundable=");
    sb.append(isDepositRefundable());

    sb.append(", isShellDepRefundable=");
    sb.append(isShellDepRefundable());

    sb.append(", passbackTime=");
    sb.append(passbackTime);

    sb.append(", dob=");
    sb.append(dateOfBirth);

    sb.append(", language=");
    sb.append(language);

    sb.append(", holderID=0x");
    sb.append(Integer.toHexString(holderID));

    // The rounding flags are printed only when they were read, since otherwise they hold their
    // default values.
    if (areRoundingFlagsEnabled) {

      sb.append(", roundingFlag=");
      sb.append(roundingFlag);

      sb.append(", roundingValueFlag=");
      sb.append(roundingValueFlag);
    }

    sb.append(", entitlementExpDate=");
    sb.append(CalendarUtils.getRTDSFormattedDateWithTime(entitlementExpDate));

    sb.append(", deposit=");
    sb.append(deposit);

    sb.append(", shellDeposit=");
    sb.append(shellDeposit);

    sb.append(", entitlementCode=");
    sb.append(entitlementCode);

    sb.append(", concClass=");
    sb.append(concClass);

    if (isSecondaryHolderIDPresent()) {
      sb.append(", secondaryHolderID=0x");
      sb.append(Integer.toHexString(secondaryHolderID));
    }

    if (isNamePresent()) {
      sb.append(", name=");
      sb.append(forename);
      sb.append(" ");
      sb.append(surname);
    }

    if (isHalfDayOfWeekPresent()) {
      sb.append(", halfDayOfWeekMap=");
      sb.append(super.halfDayOfWeek);
    }

    if (isValidAtOrFromPresent()) {
      sb.append(", validAtOrFrom=");
      sb.append(super.validAtOrFrom);
    }

    if (isValidToPresent()) {
      sb.append(", validTo=");
      sb.append(super.validTo);
    }

    if (isIINPresent()) {
      sb.append(", IIN=");
      sb.append(super.iin);
    }

    sb.append(", instanceID=");
    sb.append(instanceID);

    sb.append(", seal=0x");
    sb.append(ByteUtils.byteArrayToString(seal));

    sb.append(", VRDGs=");
    sb.append(this.getVRDGs());

    sb.append("]");

    return sb.toString();

  }

}
