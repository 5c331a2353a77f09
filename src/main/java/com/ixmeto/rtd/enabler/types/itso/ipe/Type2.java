package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.VRType2;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.ValueRecord;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * This class represents an IPE of Type 2 - Top-Up IPE.
 * 
 */

public class Type2 extends IPE {

  private static final long serialVersionUID = 1L;

  /** flags which control how the verification operation will behave */
  private short flags = 0;

  /** Deposit value */
  private Amount deposit;

  /** Date on which the shell will be removed */
  private short removeDate;

  /** Maximum e-purse, in pence */
  private int maxValue2;

  /** Maximum negative balance, in pence */
  private int maxNegativeAmount = 0;

  /** e-purse level below which it can be topped-up */
  private int threshold;

  /** e-purse top up amount, in pence */
  private int topUpAmount;

  /**
   * Date on which Auto-Top-Up should start
   */
  private Calendar startDateAutoTopUp;

  /**
   * The product retailer ID.
   */
  private int productRetailer;

  /**
   * Creates an instance of IPE carrying top-up information
   * 
   * @param dir
   *          the Actual Directory entry
   * @param ip
   *          the byte array holding the IPE, read from its start
   * @param cursor
   *          not used; the IPE is read from the start of the array
   */
  Type2(IPEDirEntry dir, byte[] ip, int cursor) {

    // The IPE is always read from index 0 of ip, whatever cursor is passed in, so the array has to
    // start at this IPE.
    super(dir, ip, 0);

    // skip the IPE Header
    cursor = 2;

    // read the Remove Date
    removeDate = ByteUtils.b2s(ip[cursor++]);

    // read the Product-RetailerID (short version)
    productRetailer =
        ((int) ip[cursor++] & 0x0FF) << 8 | (int) ip[cursor++] & 0x0FF;

    // read flags
    flags = ByteUtils.b2s(ip[cursor++]);

    // read the Threshold
    threshold =
        ((int) ip[cursor++] & 0x0FF) << 8 | (int) ip[cursor++] & 0x0FF;

    // read the Top-Up Amount
    topUpAmount =
        ((int) ip[cursor++] & 0x0FF) << 8 | (int) ip[cursor++] & 0x0FF;

    // read the Max Value2 amount
    maxValue2 = ((int) ip[cursor++] & 0x0FF) << 8 | (int) ip[cursor++] & 0x0FF;

    // read the Max Negative Amount
    maxNegativeAmount =
        ((int) ip[cursor++] & 0x0FF) << 8 | (int) ip[cursor++] & 0x0FF;

    // Sales Tax Applicable
    short salesTax = (short) (ip[cursor++] << 8 | ip[cursor++] & 0xFF);

    // Start Date for Auto-Top-Up: 2 bytes, dropping the lowest 2 bits
    startDateAutoTopUp =
        CalendarUtils.createITSODate((((ip[cursor++] & 0xFF) << 8 | ip[cursor++] & 0xFF) >>> 2));

    // skip one byte
    cursor++;

    // Only the low nibble of this byte is the payment means, and its high nibble is ignored.
    byte paymentMeans = (byte) (ip[cursor++] & 0x0F); // 0000 1111

    // read currency code
    byte transactionCurrencyCode = (byte) ((ip[cursor] & 0x0F0) >>> 4);

    // read the 12 bits of the amount
    short amount =
        (short) ((ip[cursor++] & 0x0F) << 8 | ip[cursor++] & 0xFF);

    // read the Deposit
    deposit =
        new Amount(paymentMeans,
            salesTax, transactionCurrencyCode, amount);

    // IIN, instance ID and seal
    parseInstanceIDAndSeal(ip, cursor);

  }

  /**
   * @return the deposit
   */
  public Amount getDeposit() {
    return deposit;
  }

  /**
   * @return the flags
   */
  public short getFlags() {
    return flags;
  }

  /**
   * @return the maxNegativeAmount
   */
  public int getMaxNegativeAmount() {
    return maxNegativeAmount;
  }

  /**
   * @return the maxValue2
   */
  public int getMaxValue2() {
    return maxValue2;
  }

  /**
   * @return the newest value record as a VRType2
   */
  public VRType2 getNewestVR_2() {
    return (VRType2) super.getNewestVR();
  }

  /**
   * This override narrows the result through getNewestVR_2, so a newest value record that is not a
   * VRType2 throws ClassCastException.
   */
  @Override
  public ValueRecord getNewestVR() {
    return this.getNewestVR_2();
  }

  /**
   * @return <code>true</code> if the ID-Flag "Print Receipt at Top-Up" was set
   */
  public boolean getPrintReceipt() {
    // The print flags are bits of the single flags byte read after the Product-Retailer ID: bit 6
    // is print receipt and bit 5 is print ticket.
    return ByteUtils.isBitSet(flags, 6);
  }

  /**
   * @return <code>true</code> if the ID-Flag "Print Ticket at Top-Up" was set
   */
  public boolean getPrintTicket() {
    return ByteUtils.isBitSet(flags, 5);
  }

  /**
   * @return the product Retailer ID
   */
  public int getProductRetailer() {
    return productRetailer;
  }

  /**
   * @return the removeDate
   */
  public short getRemoveDate() {
    return removeDate;
  }

  /**
   * @return the startDateAutoTopUp
   */
  public Calendar getStartDateAutoTopUp() {
    return startDateAutoTopUp;
  }

  /**
   * @return the threshold
   */
  public int getThreshold() {
    return threshold;
  }

  /**
   * @return the topUpAmount
   */
  public int getTopUpAmount() {
    return topUpAmount;
  }

  @Override
  public String toString() {

    // get the String from the superclass and prepend it
    StringBuilder sb = new StringBuilder(super.toString());

    sb.append(", removeDate=");
    sb.append(removeDate);

    sb.append(", productRetailer=");
    sb.append(productRetailer);

    sb.append(", printTicket=");
    sb.append(getPrintTicket());

    sb.append(", printReceipt=");
    sb.append(getPrintReceipt());

    sb.append(", threshold=");
    sb.append(threshold);

    sb.append(", topUpAmount=");
    // Amounts are held in pence and formatted in the default locale's currency, so a topUpAmount
    // of 1050 shows as 10.50 in that locale's currency.
    sb.append(NumberFormat.getCurrencyInstance().format(topUpAmount / 100.0));

    sb.append(", maxValue2=");
    sb.append(NumberFormat.getCurrencyInstance().format(maxValue2 / 100.0));

    sb.append(", maxNegativeAmount=");
    sb.append(NumberFormat.getCurrencyInstance().format(
            maxNegativeAmount / 100.0));

    sb.append(", deposit=");
    sb.append(deposit);

    if (isIINPresent()) {
      sb.append(", IIN=");
      sb.append(iin);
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
