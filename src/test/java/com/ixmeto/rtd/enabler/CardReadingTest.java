package com.ixmeto.rtd.enabler;

import static com.ixmeto.rtd.enabler.testcard.ItsoImage.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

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
    static final byte[] TTR_TOP_UP = hex("3001 0004 0A0000 0000 2100BEEF00000002 2222222222222222");

    /**
     * Reads a card the way NfcDetector does from the tag's technologies. NfcDetector itself waits
     * for AndroidAPDUHelper, which needs ConfigManager.
     */
    static ITSOCard read(StandInCard card) throws Exception {
        Tag tag = card.tag();
        MifareClassic classic = MifareClassic.get(tag);
        MifareUltralight ultralight = MifareUltralight.get(tag);
        if (classic != null) {
            classic.connect();
            MifareClassicHelperImpl helper = new MifareClassicHelperImpl(classic);
            return classic.getSize() == 1024 ? new ITSOCardCMD1(helper, "reader") : new ITSOCardCMD3(helper, "reader");
        }
        if (ultralight != null) {
            ultralight.connect();
            return new ITSOCardCMD4(new MifareUltralightReader(ultralight), "reader");
        }
        IsoDep isoDep = IsoDep.get(tag);
        isoDep.connect();
        try {
            return new ITSOCardCMD2(new IsoDepHelper(isoDep), "reader");
        } catch (RTDEException e) {
            return new ITSOCardCMD7(new IsoDepHelper(isoDep), "reader");
        }
    }

    static ItsoImage image(int sectorSize, int sectors, int entries, boolean fixedLog) {
        return new ItsoImage(sectorSize, sectors, entries)
                .product(0, LOYALTY, hex("0C21 00"), 5)
                .log(LOG, TTR_SALE, TTR_TOP_UP, fixedLog ? 14 : 6, fixedLog);
    }

    @Test
    public void eachCardTypeReadsItsShellDirectoryAndLog() throws Exception {
        check(read(image(96, 32, 8, false).cmd2(7)), ITSOCardCMD2.class, ITSOCardType.CMD2, 2);
        check(read(image(96, 16, 8, true).cmd7(7)), ITSOCardCMD7.class, ITSOCardType.CMD7, 7);
        check(read(image(48, 16, 4, false).cmd1(7)), ITSOCardCMD1.class, ITSOCardType.CMD1, 1);
        check(read(image(48, 40, 8, false).cmd3(7)), ITSOCardCMD3.class, ITSOCardType.CMD3, 3);
    }

    private static void check(ITSOCard card, Class<?> cardClass, ITSOCardType type, int fvc) {
        assertEquals(cardClass, card.getClass());
        CardInformation info = card.getCardInformation();
        assertEquals(type, info.getCardType());
        assertEquals("633597123400000427", info.getShellHeader().getISRN());
        assertEquals(fvc, info.getShellHeader().getFVC());
        assertEquals(7, card.getDirFile().getDirSeqNum());
        assertEquals(2, info.getIPEHeaderList().size());
        IPEDirEntry loyalty = (IPEDirEntry) info.getIPEHeaderList().get(0);
        assertEquals(1234, loyalty.getOID());
        assertEquals(IPEDirEntry.ProductState.VALID, loyalty.getState());
        assertEquals(2024, loyalty.getExpiryDate().get(java.util.Calendar.YEAR));

        assertTrue(card.readProduct(0) instanceof UnsupportedIPE);
        CyclicLog log = (CyclicLog) card.readProduct(info.getIPEHeaderList().get(1).getIndex());
        TransientTicketRecord sale = log.getCurrentRecord();
        assertEquals(ITSOCodeResolver.EventTypeCode.SALE, sale.getTTTransactionType());
        assertEquals(500, sale.getAmountPaid().getAmount());
        assertEquals(ITSOCodeResolver.PaymentMeansCode.CARD, sale.getAmountPaid().getMethodOfPayment());
        assertEquals(LOCE.LocDefType.SHORT_NLC, sale.getDestinationTT().getLocDefType());
        assertEquals("1444", sale.getDestinationTT().getValue());
        assertEquals("5678", sale.getOriginLocation().getValue());
        assertEquals(ITSOCodeResolver.EventTypeCode.TOP_UP,
                log.getTransientTicketRecords().get(1).getTTTransactionType());
    }
}
