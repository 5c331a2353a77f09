/*
 * Reads ITSO card images end to end through the NFC path. present hands NfcDetector a tag intent,
 * the callback stores what it reports in detected and error, and the reader's connected list gives
 * the ITSOCard to read products from. Each ItsoImage holds a loyalty product at entry 0 and a
 * cyclic log with a sale and then a top-up. check asserts the shell, directory, loyalty header and
 * log records each card type yields. Other tests cover the Ultralight layout, XML output, lost and
 * unsupported tags, reselecting a sector and sector sizes.
 */
package com.ixmeto.rtd.enabler;

import static com.ixmeto.rtd.enabler.testcard.ItsoImage.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.testcard.ItsoImage;
import com.ixmeto.rtd.enabler.testcard.ShadowStandInIsoDep;
import com.ixmeto.rtd.enabler.testcard.StandInCard;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD1;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD2;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD3;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD4;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD7;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardType;
import com.ixmeto.rtd.enabler.types.itso.CyclicLog;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOCE;
import com.ixmeto.rtd.enabler.types.itso.TransientTicketRecord;
import com.ixmeto.rtd.enabler.types.itso.ipe.UnsupportedIPE;
import com.ixmeto.rtd.enabler.xml.XmlCompositeField;
import com.ixmeto.rtd.enabler.xml.XmlConverter;
import com.ixmeto.rtd.enabler.xml.XmlField;
import com.ixmeto.rtd.enabler.xml.XmlNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The custom shadow is installed for every test in the class, so each card access here goes
 * through ShadowStandInIsoDep.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInIsoDep.class)
public class CardReadingTest {

    /** TYP 3 (loyalty, not parsed), OID 1234, expiry day 10000. */
    static final String LOYALTY = "1348612710";
    /** Normal mode, last tap on entry 0, DTS 0A1234, next record 1, passback 5. */
    static final String LOG = "800A123445";
    /** Sale of 500 by card, from short NLC 5678 to 1444. */
    static final byte[] TTR_SALE = hex("3001 00B1 0A1234 3001F40000 CB313434340000 CB353637380000 0000"
            + "2100BEEF00000001 1111111111111111");
    /**
     * The second log record, read back as TOP_UP. LOG sets next record 1, so TTR_SALE, record 0,
     * is the newest.
     */
    static final byte[] TTR_TOP_UP = hex("3001 0004 0A0000 0000 2100BEEF00000002 2222222222222222");

    /** What the detector last told its callback. */
    static CardInformation detected;
    /**
     * present clears both before each tag, so a null afterwards means the callback did not report
     * that outcome.
     */
    static Outcome.Code error;

    /** Presents a card's tag to NfcDetector as the NFC dispatch does and returns the card it made. */
    static ITSOCard read(StandInCard card) {
        return present(card.tag());
    }

    /**
     * On each call the detector is initialised again and given a new callback. The intent carries
     * the tag and the reader name "reader", and the first card connected under that name is
     * returned, or null when the tag produced none.
     */
    static ITSOCard present(Tag tag) {
        detected = null;
        error = null;
        NfcDetector.initialise(RuntimeEnvironment.getApplication(), false);
        CardDetector.getInstance().setCallback(new IDetectCardCallback() {
            @Override
            public void onCardDetected(CardInformation cardInformation) {
                detected = cardInformation;
            }

            @Override
            public void onCardRemoved(CardInformation cardInformation) {
            }

            @Override
            public void onCardDetectionError(Outcome.Code code) {
                error = code;
            }
        });
        NfcDetector.handleTagIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcDetector.READER_NAME_KEY, "reader"));
        List<CardConnection> cards = CardDetector.getInstance().getConnectedCards(true, "reader");
        return cards.isEmpty() ? null : (ITSOCard) cards.get(0);
    }

    /**
     * Builds the shared image: LOYALTY at entry 0 and the LOG entry with TTR_SALE then TTR_TOP_UP.
     * The number passed to log is 14 when fixedLog is set and 6 otherwise.
     */
    static ItsoImage image(int sectorSize, int sectors, int entries, boolean fixedLog) {
        return new ItsoImage(sectorSize, sectors, entries)
                .product(0, LOYALTY, hex("0C21 00"), 5)
                .log(LOG, TTR_SALE, TTR_TOP_UP, fixedLog ? 14 : 6, fixedLog);
    }

    @Test
    public void eachCardTypeReadsItsShellDirectoryAndLog() {
        // The last argument of check is the expected FVC, which matches each type's number: 2, 7,
        // 1 and 3. The CMD1 image has a 4-entry directory instead of 8.
        check(read(image(96, 32, 8, false).cmd2(7)), ITSOCardCMD2.class, ITSOCardType.CMD2, 2);
        check(read(image(96, 16, 8, true).cmd7(7)), ITSOCardCMD7.class, ITSOCardType.CMD7, 7);
        check(read(image(48, 16, 4, false).cmd1(7)), ITSOCardCMD1.class, ITSOCardType.CMD1, 1);
        check(read(image(48, 40, 8, false).cmd3(7)), ITSOCardCMD3.class, ITSOCardType.CMD3, 3);
    }

    @Test
    public void ultralightReadsItsCompactShellAndOneEntry() {
        // An Ultralight image built from one type 27 entry; its ISRN differs from that of the
        // ItsoImage cards.
        ITSOCard card = read(ItsoImage.cmd4(ProductReadingTest.entry(27, false), ProductReadingTest.TYPE27));
        assertEquals(ITSOCardCMD4.class, card.getClass());
        assertEquals(ITSOCardType.CMD4, detected.getCardType());
        assertEquals("633597818900000000", detected.getShellHeader().getISRN());
        IPEDirEntry entry = (IPEDirEntry) detected.getIPEHeaderList().get(0);
        assertEquals(27, entry.getTYP());
        // no sector chain: nothing on a CMD4 card marks its product blocked or unused
        assertEquals(IPEDirEntry.ProductState.VALID, entry.getState());
    }

    @Test
    public void cardXmlHoldsTheShellAndProducts() throws Exception {
        // Adds a type 22 product at entry 1, so readProduct(7) below gives the log.
        ITSOCard card = read(image(96, 32, 8, false).product(1, ProductReadingTest.entry(22, false),
                ProductReadingTest.TYPE22).cmd2(7));
        // Only the two products read go into the XML; the loyalty entry at 0 is left out.
        XmlConverter converter = new XmlConverter(detected, Arrays.asList(card.readProduct(1), card.readProduct(7)));
        String xml = converter.generateCardXml();
        assertTrue(xml, xml.contains("<card cardType=\"CMD2\">"));
        assertTrue(xml, xml.contains("name=\"ISRN\" value=\"633597123400000427\""));
        assertTrue(xml, xml.contains("<product productType=\"Type22\">"));
        assertTrue(xml, xml.contains("name=\"Amount\" value=\"2500\""));
        assertTrue(xml, xml.contains("<product productType=\"CyclicLog\">"));
        assertTrue(xml, xml.contains("value=\"SALE\""));
        // The saved file must hold exactly the generated text, read back as UTF-8.
        File file = converter.saveXmlToFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "xml"), "card.xml");
        assertEquals(xml, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // a new converter saves without generateCardXml first
        file = new XmlConverter(detected, Arrays.asList(card.readProduct(1), card.readProduct(7)))
                .saveXmlToFile(file.getParentFile(), "saved.xml");
        assertEquals(xml, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void xmlListsASetItemByItem() {
        List<XmlNode> fields = new ArrayList<>();
        // An anonymous object with one getter that returns a Set. The set must come out as a
        // composite node named after the getter without its get prefix, with one field per item.
        ReflectiveTag.collectGetterValues(new Object() {
            public Set<String> getZones() {
                return Collections.singleton("1");
            }
        }, fields);
        XmlNode zones = fields.get(0);
        assertEquals("Zones=1", zones.getName() + "=" + ((XmlField) ((XmlCompositeField) zones).getFields().get(0)).getValue());
    }

    @Test
    public void unsupportedAndLostTagsAreReportedToTheCallback() {
        Bundle nfcA = new Bundle();
        // A tag offering only NfcA yields no card and ERROR_CM_UNSUPPORTED.
        assertNull(present(new Tag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NFC_A },
                new Bundle[] { nfcA }, 1, 0, null)));
        assertEquals(Outcome.Code.ERROR_CM_UNSUPPORTED, error);

        StandInCard lost = image(96, 32, 8, false).cmd2(7);
        // Removed before it is presented, so no card is made and the callback reports
        // ERROR_CM_NOT_PRESENT.
        lost.remove();
        assertNull(read(lost));
        assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, error);

        StandInCard removed = image(96, 32, 8, false).cmd2(7);
        ITSOCard card = read(removed);
        // Removed after detection, so the next product read must throw an RTDEException carrying
        // ERROR_CM_NOT_PRESENT. Any other exception type fails the cast.
        removed.remove();
        try {
            card.readProduct(0);
            fail("read from a removed card");
        } catch (Exception e) {
            assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, ((RTDEException) e).getOutcome().getCode());
        }
    }

    @Test
    public void cmd2SelectsASectorAgainAfterAnotherSelect() throws Exception {
        ITSOCardCMD2 card = (ITSOCardCMD2) read(image(96, 32, 8, false).cmd2(7));
        // Reads sector 1, lets generateStartMessage make another selection, then reads sector 1
        // again. Equal bytes show that the sector is selected anew.
        byte[] sector = card.readSector(1);
        card.generateStartMessage(7);
        assertArrayEquals(sector, card.readSector(1));
    }

    @Test
    public void cmd3SectorSizeIsWhatItsSectorReads() throws Exception {
        ITSOCard card = read(image(48, 40, 8, false).cmd3(7));
        // The first, a middle and the last of the 40 sectors: the size the card reports must equal
        // the length a read returns.
        for (int sector : new int[] { 0, 10, 39 }) {
            assertEquals(card.readSector(sector).length, card.getSectorSize(sector));
        }
    }

    @Test
    public void otherConnectionIsListedWithoutNotice() {
        read(image(96, 32, 8, false).cmd2(7));
        // Cleared after the first read, so an onCardDetected call from addCard would set it again.
        detected = null;
        // A connection with no tag that reports it is not supported by RTD.
        CardConnection other = new CardConnection(null, CardType.ITSO, "reader") {
            protected void reset() {
            }

            public boolean isSupportedByRTD() {
                return false;
            }
        };
        CardDetector.getInstance().addCard(other);
        assertNull(detected);
    }

    /**
     * Shared assertions for an ItsoImage card: the class and type, ISRN, FVC, directory sequence
     * number 7, and exactly two header entries, the loyalty product and then the log.
     */
    private static void check(ITSOCard card, Class<?> cardClass, ITSOCardType type, int fvc) {
        assertEquals(cardClass, card.getClass());
        CardInformation info = detected;
        assertEquals(type, info.getCardType());
        assertEquals("633597123400000427", info.getShellHeader().getISRN());
        assertEquals(fvc, info.getShellHeader().getFVC());
        assertEquals(7, card.getDirFile().getDirSeqNum());
        assertEquals(2, info.getIPEHeaderList().size());
        IPEDirEntry loyalty = (IPEDirEntry) info.getIPEHeaderList().get(0);
        assertEquals(1234, loyalty.getOID());
        assertEquals(IPEDirEntry.ProductState.VALID, loyalty.getState());
        // The year comes from expiry day 10000 in LOYALTY.
        assertEquals(2024, loyalty.getExpiryDate().get(java.util.Calendar.YEAR));

        // TYP 3 is not parsed, so entry 0 reads as UnsupportedIPE.
        assertTrue(card.readProduct(0) instanceof UnsupportedIPE);
        // The log is found through its header's index, since the directories here come in
        // different sizes.
        CyclicLog log = (CyclicLog) card.readProduct(info.getIPEHeaderList().get(1).getIndex());
        // LOG gives next record 1, so the current record is record 0, TTR_SALE. Its amount,
        // payment means and NLC locations come from that record.
        TransientTicketRecord sale = log.getCurrentRecord();
        assertEquals(ITSOCodeResolver.EventTypeCode.SALE, sale.getTTTransactionType());
        assertEquals(500, sale.getAmountPaid().getAmount());
        assertEquals(ITSOCodeResolver.PaymentMeansCode.CARD, sale.getAmountPaid().getMethodOfPayment());
        assertEquals(LOCE.LocDefType.SHORT_NLC, sale.getDestinationTT().getLocDefType());
        assertEquals("1444", sale.getDestinationTT().getValue());
        assertEquals("5678", sale.getOriginLocation().getValue());
        // Record 1 is TTR_TOP_UP.
        assertEquals(ITSOCodeResolver.EventTypeCode.TOP_UP,
                log.getTransientTicketRecords().get(1).getTTTransactionType());
    }
}
