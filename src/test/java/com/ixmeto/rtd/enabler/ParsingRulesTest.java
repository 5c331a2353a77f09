/*
 * Checks the card parsers directly, without Robolectric or a card: each parser is built from
 * literal hex bytes or from sectors made by ItsoImage, and the decoded result is compared with the
 * expected value.
 */
package com.ixmeto.rtd.enabler;

import static com.ixmeto.rtd.enabler.testcard.ItsoImage.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.testcard.ItsoImage;
import com.ixmeto.rtd.enabler.types.itso.CyclicLog;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.LOCE;
import com.ixmeto.rtd.enabler.types.itso.LogDirEntry;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The rules card parsing rests on: ITSO dates, location elements, code tables, cyclic log order,
 * directory order and sector chains, the shell's place in its buffer.
 */
public class ParsingRulesTest {

    /**
     * Formats the date as zero-padded year-month-day, so only the day is compared and never the
     * time of day.
     */
    private static String day(Calendar calendar) {
        return String.format("%1$tY-%1$tm-%1$td", calendar);
    }

    @Test
    public void datesCountFromTheItsoBase() {
        // createITSODate counts whole days from the ITSO base, so 0 gives the base day itself and
        // 10000 is 10000 days later. byteArrayToDTS reads a three-byte stamp at the given offset,
        // and even all-ones decodes to a real day.
        assertEquals("1997-01-01", day(CalendarUtils.createITSODate(0)));
        assertEquals("2024-05-19", day(CalendarUtils.createITSODate(10000)));
        assertEquals("1998-04-04", day(CalendarUtils.byteArrayToDTS(hex("0A1234"), 0)));
        assertEquals("2028-11-24", day(CalendarUtils.byteArrayToDTS(hex("FFFFFF"), 0)));
    }

    @Test
    public void locationElementsDecodeByTheirType() {
        // Type 202 on four bytes splits them into the top 24 bits and the low byte: 0x123456 is
        // 1193046 and 0x78 is 120.
        assertEquals("1193046/120", new LOCE(0, hex("12345678"), (byte) 202, 4).getValue());
        // Type 255 is NULL whatever its bytes; type 213 and an all-zero type 203 both decode as
        // EMPTY.
        assertEquals(LOCE.LocDefType.NULL, new LOCE(0, hex("01"), (byte) 255, 1).getLocDefType());
        assertEquals(LOCE.LocDefType.EMPTY, new LOCE(0, hex("01"), (byte) 213, 1).getLocDefType());
        assertEquals(LOCE.LocDefType.EMPTY, new LOCE(0, hex("00000000"), (byte) 203, 4).getLocDefType());
        // As the asserted values show, bitmap zones count through the bytes in order and from the
        // lowest bit of each byte. The first byte covers zones 1 to 8, and 0x81 in the second byte
        // sets zones 9 and 16.
        assertEquals("9,16", new LOCE(0, hex("0081"), (byte) 205, 2).getValue());
    }

    @Test
    public void codeTablesCoverEveryOnCardValue() {
        // Each count matches the width of its on-card field (16 for four bits, 256 for eight, 8
        // for three), so every raw value indexes a constant. Code 25 landing on SENIOR shows that
        // values() is indexed by the raw code.
        assertEquals(16, ITSOCodeResolver.EventTypeCode.values().length);
        assertEquals(16, ITSOCodeResolver.PaymentMeansCode.values().length);
        assertEquals(256, ITSOCodeResolver.EntitlementTypeCode.values().length);
        assertEquals(256, ITSOCodeResolver.ProfileCodeIOP.values().length);
        assertEquals(ITSOCodeResolver.ProfileCodeIOP.SENIOR, ITSOCodeResolver.ProfileCodeIOP.values()[25]);
        assertEquals(8, ITSOCodeResolver.AccomodationClassCode.values().length);
    }

    @Test
    public void theCurrentLogRecordIsTheOneBeforeTheOffset() {
        // Only the first 48 bytes of each transient ticket record are used as a log record.
        byte[] first = Arrays.copyOf(CardReadingTest.TTR_SALE, 48);
        byte[] second = Arrays.copyOf(CardReadingTest.TTR_TOP_UP, 48);
        // offset 0 wraps round to the last record
        CyclicLog log = new CyclicLog(new LogDirEntry(hex("800A123405"), 0, 7, 8), Arrays.asList(first, second));
        // Offset 0 minus one wraps to index 1 of the two records, which is the top-up record.
        assertEquals(ITSOCodeResolver.EventTypeCode.TOP_UP, log.getCurrentRecord().getTTTransactionType());
        // not in normal mode: no current record
        assertNull(new CyclicLog(new LogDirEntry(hex("000A123445"), 0, 7, 8), Arrays.asList(first, second))
                .getCurrentRecord());
    }

    @Test
    public void directorySequenceZeroFollows255() {
        ItsoImage image = new ItsoImage(48, 16, 4);
        ITSOShell shell = new ITSOShell(image.shell(1), 0);
        Directory last = new Directory(shell, image.directory(255), 0, false);
        Directory wrapped = new Directory(shell, image.directory(0), 0, false);
        // Sequence numbers wrap, so directory 0 counts as newer than directory 255; the reverse
        // check proves the comparison is not symmetric.
        assertTrue(wrapped.isNewerThan(last));
        assertFalse(last.isNewerThan(wrapped));
    }

    @Test(timeout = 10000)
    public void aSectorChainThatLoopsEndsTheWalk() {
        // One type 22 product with no data, at directory entry 0.
        ItsoImage image = new ItsoImage(48, 16, 4).product(0, ProductReadingTest.entry(22, false), new byte[0]);
        byte[] directory = image.directory(1);
        // the SCT follows the 4 entries: sectors 1 and 2 point at each other
        directory[2 + 4 * 5] = 0x21;
        DirEntry entry = new Directory(new ITSOShell(image.shell(1), 0), directory, 0, false).getDirEntry(0);
        // The walk stops on the repeated sector and the entry reads as UNUSED instead of hanging;
        // the timeout catches a walk that never ends.
        assertEquals(IPEDirEntry.ProductState.UNUSED, ((IPEDirEntry) entry).getState());
    }

    @Test
    public void aShellIsReadFromItsOffset() {
        byte[] shell = new ItsoImage(48, 16, 4).shell(1);
        // The shell sits after 3 leading bytes, and constructing it at offset 3 yields exactly the
        // original shell bytes.
        assertArrayEquals(shell, new ITSOShell(ByteUtils.concat(0, new byte[3], shell), 3).getFullShell());
    }
}
