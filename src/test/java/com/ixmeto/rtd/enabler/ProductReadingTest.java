/*
 * Builds ITSO card images with products placed under directory entries made by entry(), reads them
 * through CardReadingTest.read, and checks each IPE type's decoded fields through readProduct.
 * ipe() skips the card and hands raw sectors straight to IPE.getInstance, for tests that change
 * single bytes of the product constants. Other tests cover amounts whose top bit is set, transfer
 * counts, looping sector chains, unsupported types and value group extension numbers.
 */
package com.ixmeto.rtd.enabler;

import static com.ixmeto.rtd.enabler.CardReadingTest.read;
import static com.ixmeto.rtd.enabler.testcard.ItsoImage.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.testcard.ItsoImage;
import com.ixmeto.rtd.enabler.testcard.ShadowStandInIsoDep;
import com.ixmeto.rtd.enabler.testcard.StandInCard;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver.AccomodationClassCode;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver.EntitlementTypeCode;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver.EventTypeCode;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver.PaymentMeansCode;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver.ProfileCodeIOP;
import com.ixmeto.rtd.enabler.types.itso.LOCE;
import com.ixmeto.rtd.enabler.types.itso.LogDirEntry;
import com.ixmeto.rtd.enabler.types.itso.TransientTicketRecord;
import com.ixmeto.rtd.enabler.types.itso.ipe.CorruptIPE;
import com.ixmeto.rtd.enabler.types.itso.ipe.IPE;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type14;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type16;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type2;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type22;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type23;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type24;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type27;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type28;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type29;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.VRType2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Products of every parsed IPE type, spread over the card types, read back through readProduct;
 * single fields parsed from plain sectors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInIsoDep.class)
public class ProductReadingTest {

    /**
     * Appended to the end of every product constant below.
     */
    static final String SEAL = "0000BEEF00000001 1111111111111111";
    /** Deposit 250 cash, tax 20; value group of two records, the second newer. */
    static final byte[] TYPE2 = sectors(96, hex("0001 05 0102 00 01F4 03E8 2710 0000 0014 0000 00 01 00FA 0000" + SEAL),
            hex("0061 4005 0A1234 0000BEEF 01 03E8 00 0000 4006 0A1300 0000BEEF 02 05DC 00 0001" + SEAL));
    /** Free travel, pensioner, holder 0x12345; deposit 500 by card, tax 18. */
    static final byte[] TYPE14 = hex("0001 00 0457 00 05 00012345 2710 00 3012 01F4 0E 04" + SEAL);
    /** Name present; purse deposit 500 by card, tax 17; shell deposit 200 cash, tax 5. */
    static final byte[] TYPE16 = hex("0041 00 0457 00 00 19850314 01 00012345 2710 31F4 10C8 00 0011 0005 05 02"
            + "03414E4E 05534D495448 00" + SEAL);
    /** Issued day 10000, expires at 10:00, first class; 2500 paid by card. */
    static final byte[] TYPE22 = hex("0001 00 0102 0000 05 9C41 2C 00 20 0A1234 00 1F 01 02 00 03 0000 09C4 0000"
            + SEAL);
    /** 3000 paid by card, VAT 100; with the additional fields, 150 a ride in cash. */
    static final byte[] TYPE23 = hex("0081 00 0102 00 05 2710 0000 02 01 00 00 03 0BB8 0064 12345678 00 0457"
            + "02 03 1E 0096 01 000000" + SEAL);
    /** Short NLC 1444 to 5678, 5000 paid by card. */
    static final byte[] TYPE24 = hex("0001 00 0102 00 00 0000002A 00 00 04 00 08 00 00 0000 000000 01 00 00 00000000"
            + "CB0431343434 CB0435363738 FF00 FF00 0000000000 0A1234 0A1234 0000 7F 00 30 00001388 FF00" + SEAL);
    /** Child, passback 5, 200 cash, off-peak, short NLC 1444 to 5678, outward and return. */
    static final byte[] TYPE27 = hex("0001 9C41 51 00C8 13 31343434 35363738 00000000 26 0A1234" + SEAL + "ABCDEF 1E");
    /** Euro, 300 by card, zone bitmap zones 1 and 3 to zone 2. */
    static final byte[] TYPE28 = hex("0001 9C42 03 012C 14 05000000 02000000 0000000000 0A1234" + SEAL + "08000003");
    /** Revision 2, off-peak, 10 journeys left. */
    static final byte[] TYPE29 = hex("0002 9C40 00 00 00 10 0000000000000000 0A1200 F5 00 0A1234" + SEAL);

    /** The product in one sector, its value group in the next. */
    static byte[] sectors(int sectorSize, byte[] product, byte[] valueGroup) {
        byte[] both = Arrays.copyOf(product, sectorSize + valueGroup.length);
        System.arraycopy(valueGroup, 0, both, sectorSize, valueGroup.length);
        return both;
    }

    /** A 40-bit directory entry: OID 1234, the given TYP, PTYP 1, expiry day 10000. */
    static String entry(int typ, boolean valueGroup) {
        // OID from bit 26, TYP from bit 21, PTYP at bit 16, the value-group flag at bit 15 and the
        // expiry day in the low 15 bits. For TYP 22 without a value group this gives "134AC12710",
        // ten hex digits or 40 bits; TYP must stay below 32 to fit its five bits.
        return String.format("%010X", 1234L << 26 | (long) typ << 21 | 1L << 16 | (valueGroup ? 1L << 15 : 0) | 10000);
    }

    /** The product of a directory entry for the given TYP, parsed from the given sectors. */
    private static IPE ipe(int typ, boolean valueGroup, byte[]... sectors) {
        // The directory entry's TYP decides which IPE subclass getInstance builds; each array
        // passed in is one sector.
        return IPE.getInstance(new IPEDirEntry(hex(entry(typ, valueGroup)), 0, 0), Arrays.asList(sectors));
    }

    /**
     * Checks payment method, sales tax and amount together.
     */
    private static void amount(Amount amount, PaymentMeansCode means, int tax, int value) {
        assertEquals(means, amount.getMethodOfPayment());
        assertEquals(tax, amount.getSalesTax());
        assertEquals(value, amount.getAmount());
    }

    @Test
    public void productsOfEveryTypeDecodeFromEachCard() {
        ITSOCard cmd2 = read(CardReadingTest.image(96, 32, 8, false).product(1, entry(2, true), TYPE2, 20)
                .product(2, entry(14, false), TYPE14).product(3, entry(16, false), TYPE16)
                .product(4, entry(22, false), TYPE22).cmd2(7));
        // The index passed to readProduct is the directory slot the product was placed in.
        Type2 type2 = (Type2) cmd2.readProduct(1);
        amount(type2.getDeposit(), PaymentMeansCode.CASH, 20, 250);
        // getNewestVR returns the newer of the two value records, not the first one stored.
        VRType2 newest = (VRType2) type2.getNewestVR();
        assertEquals(1500, newest.getValue());
        assertEquals(EventTypeCode.TOP_UP, newest.getTxnType());
        assertTrue(newest.isAutoTopUpEnabled());
        assertEquals(2, type2.getNewestVRDG().getNumSupportedVRs());

        Type14 type14 = (Type14) cmd2.readProduct(2);
        assertEquals(EntitlementTypeCode.FREE_TRAVEL, type14.getEntitlementCode());
        assertEquals(ProfileCodeIOP.PENSIONER, type14.getConcClass());
        assertEquals(0x12345, type14.getHolderID());
        amount(type14.getDeposit(), PaymentMeansCode.CARD, 18, 500);

        Type16 type16 = (Type16) cmd2.readProduct(3);
        assertEquals("ANN", type16.getForename());
        assertEquals("SMITH", type16.getSurname());
        assertEquals(1985, type16.getDateOfBirth().get(Calendar.YEAR));
        amount(type16.getDeposit(), PaymentMeansCode.CARD, 17, 500);
        amount(type16.getShellDeposit(), PaymentMeansCode.CASH, 5, 200);
        assertEquals(ProfileCodeIOP.CHILD, type16.getConcClass());

        Type22 type22 = (Type22) cmd2.readProduct(4);
        assertEquals(AccomodationClassCode.FIRST, type22.getClassCode());
        // Ten o'clock as minutes past midnight: 10 × 60 = 600.
        assertEquals(600, type22.getExpiryTime());
        // Issue day 10000 counted from the ITSO base falls in this year.
        assertEquals(2024, type22.getIssueDate().get(Calendar.YEAR));
        amount(type22.getAmountPaid(), PaymentMeansCode.CARD, 0, 2500);

        ITSOCard cmd7 = read(CardReadingTest.image(96, 16, 8, true).product(1, entry(23, false), TYPE23)
                .product(2, entry(24, false), TYPE24).cmd7(7));
        Type23 type23 = (Type23) cmd7.readProduct(1);
        amount(type23.getAmountPaid(), PaymentMeansCode.CARD, 100, 3000);
        amount(type23.getValRideJourney(), PaymentMeansCode.CASH, 0, 150);
        assertEquals(AccomodationClassCode.SECOND, type23.getClassCode());
        Type24 type24 = (Type24) cmd7.readProduct(2);
        amount(type24.getAmountPaid(), PaymentMeansCode.CARD, 0, 5000);
        assertEquals("1444", type24.getOrigin().getLOCE().getValue());
        assertEquals("5678", type24.getDestination().getLOCE().getValue());
        assertEquals(2, type24.getNumJourneysSold());

        ITSOCard cmd3 = read(CardReadingTest.image(48, 40, 8, false).product(1, entry(28, false), TYPE28)
                .product(2, entry(29, false), TYPE29).product(3, entry(24, false), Arrays.copyOf(TYPE24, 48))
                .cmd3(7));
        Type28 type28 = (Type28) cmd3.readProduct(1);
        amount(type28.getAmountPaid(), PaymentMeansCode.CARD, 0, 300);
        assertEquals(LOCE.LocDefType.ZONAL_BITMAP_ANYWHERE, type28.getAreaValidityOrigin().getLocDefType());
        assertEquals("1,3", type28.getAreaValidityOrigin().getValue());
        Type29 type29 = (Type29) cmd3.readProduct(2);
        assertEquals(10, type29.getQtyRemaining());
        assertTrue(type29.isOffPeakOnly());
        // the Type 24 product cut short after its first sector
        assertTrue(cmd3.readProduct(3) instanceof CorruptIPE);

        // ItsoImage.cmd4 takes a single entry and product directly, so the product is read from
        // index 0.
        Type27 type27 = (Type27) read(ItsoImage.cmd4(entry(27, false), TYPE27)).readProduct(0);
        assertTrue(type27.isChild());
        assertEquals(5, type27.getPassbackTime());
        amount(type27.getAmountPaid(), PaymentMeansCode.CASH, 0, 200);
        assertTrue(type27.isOffPeakOnly());
        assertEquals("1444", type27.getGeoValidityOrigin().getValue());
        assertEquals("5678", type27.getGeoValidityDest().getValue());
        assertEquals(LOCE.LocDefType.EMPTY, type27.getGeoValidityVia().getLocDefType());
        assertEquals(EventTypeCode.OUTWARD_JOURNEY, type27.getEvent1());
        assertEquals(EventTypeCode.RETURN_JOURNEY, type27.getEvent2());
        assertEquals("ABCDEF", type27.getPhotocardNumber());
        assertEquals(30, type27.getExpiryDateOffset());
    }

    @Test
    public void amountsFrom32768OnStayPositive() {
        // Cloned so the shared constants stay unchanged for the other tests.
        byte[] type23 = TYPE23.clone();
        byte[] type27 = TYPE27.clone();
        byte[] type28 = TYPE28.clone();
        byte[] sale = CardReadingTest.TTR_SALE.clone();
        // Each index is the high byte of the amount in its layout; setting its top bit lifts the
        // amount to 32768 or more.
        type23[16] |= 0x80;
        type27[5] |= 0x80;
        type28[5] |= 0x80;
        sale[8] |= 0x80;
        // 0x8BB8 is 35768; read as a signed 16-bit value it would be -29768, so the assertion
        // shows amounts are read unsigned.
        assertEquals(0x8BB8, ((Type23) ipe(23, false, type23)).getAmountPaid().getAmount());
        assertEquals(0x80C8, ((Type27) ipe(27, false, type27)).getAmountPaid().getAmount());
        assertEquals(0x812C, ((Type28) ipe(28, false, type28)).getAmountPaid().getAmount());
        assertEquals(0x81F4, new TransientTicketRecord(new LogDirEntry(hex(CardReadingTest.LOG), 0, 7, 8), sale)
                .getAmountPaid().getAmount());
    }

    @Test
    public void transferCountsKeepTheirLowestBit() {
        // Drops the trailing seal so a transfer entry can be appended before a new seal.
        byte[] type24 = Arrays.copyOf(TYPE24, TYPE24.length - 16);
        // one transfer type: entitlement 5, 7 transfers
        type24[11] = 1;
        Type24 parsed = (Type24) ipe(24, false, ByteUtils.concat(0, type24, hex("050380" + SEAL)));
        // Seven is odd, so a count that lost its lowest bit would read 6.
        assertEquals(7, parsed.getTransfers()[0].getNumTransfers());
    }

    @Test
    public void aProductChainThatLoopsEndsTheRead() throws Exception {
        StandInCard card = new ItsoImage(48, 16, 4).product(0, entry(22, false), new byte[0], 2).cmd2(7);
        // the SCT follows the 4 entries in both directories: sectors 1 and 2 point at each other
        card.image[14 * 48 + 22] = 0x21;
        card.image[15 * 48 + 22] = 0x21;
        ITSOCard looped = read(card);
        // Reads on a daemon thread so that a read that never ends cannot keep the JVM alive, and
        // the test fails if it is still running after ten seconds.
        Thread reader = new Thread(() -> looped.readProduct(0));
        reader.setDaemon(true);
        reader.start();
        reader.join(10000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void unsupportedProductsDescribeThemselves() {
        // Arrays.copyOf pads the bytes with zeros to 32. A type with no parser still builds an IPE
        // whose toString names its type.
        assertTrue(ipe(3, false, Arrays.copyOf(hex("0C21"), 32)).toString().startsWith("Unsupported Type 3 IPE"));
    }

    @Test
    public void valueGroupExtensionNumbersRunTo255() {
        // The value group starts at 96, just after the product's padded sector.
        byte[] valueGroup = Arrays.copyOfRange(TYPE2, 96, TYPE2.length);
        // extension present after the two records, its reference number 128
        valueGroup[1] = 0x71;
        valueGroup[33] = (byte) 0x80;
        try {
            // An unsupported extension reference makes getInstance throw IllegalArgumentException
            // with the number in the message, rather than returning a product.
            ipe(2, true, Arrays.copyOf(TYPE2, 96), valueGroup);
            fail("extension 128 parsed");
        } catch (IllegalArgumentException e) {
            assertEquals("Unsupported VGX reference number: 128", e.getMessage());
        }
    }
}
