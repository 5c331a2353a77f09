/*
 * Base class for ITSO cards reached through an APDU helper. Subclasses supply the directory, shell
 * header, card type and sector reads. readProduct turns one directory entry into a parsed product.
 * It reads the entry's first sector, follows the directory's sector allocation table for any
 * further sectors, and builds an IPE or, for TYP 34, a CyclicLog. Each result is cached by
 * directory index in a list that the synchronized readProduct and reset share. reset empties that
 * list, so later reads go back to the card.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.CardConnection;
import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.itso.CyclicLog;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.LogDirEntry;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.ipe.IPE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import lombok.SneakyThrows;

public abstract class ITSOCard extends CardConnection {

    static final byte[] SECTOR_PATTERN = new byte[] { (byte) 0x00, (byte) 0xA5, (byte) 0x5A, (byte) 0xA5, (byte) 0x5A,
            (byte) 0xA5, (byte) 0x5A, (byte) 0xA5 };

    /**
     * One slot per directory index, where null means not read yet or failed to parse.
     */
    private final List<Product> products = new ArrayList<>();

    private final Logger logger = Logger.getLogger(ITSOCard.class.getName());

    public ITSOCard(APDUHelper helper, String id) {
        super(helper, CardType.ITSO, id);
    }

    public abstract Directory getDirFile();

    public abstract ITSOShell getShellHeader();

    public abstract String getVersion();

    @Override
    public final String getRTDId() {
        // The id depends on the shell header, so getShellHeader() must return a loaded header.
        return getShellHeader().getISRN();
    }

    public int getSectorSize(int sector) {
    	return getShellHeader().getSectorSize();
    }

    @Override
    public final boolean isSupportedByRTD() {

        return getCardType().isSupportedByRTD();
    }

    public abstract ITSOCardType getCardType();

    public abstract byte[] readSector(int sector) throws RTDEException;

    @SneakyThrows
    public final synchronized Product readProduct(int entry) {

        // The cache is sized on first use to one null slot per directory entry counted by the
        // shell header. It is sized again on the next call after reset empties it.
        if (products.size() == 0) {
            for (int i = 0; i < getShellHeader().getNumDirEntries(); i++) {
                products.add(null);
            }
        }

        DirEntry entryObject = getDirFile().getDirEntry(entry);
        // An unknown entry number is reported as a NullPointerException and never returned as
        // null.
        if (entryObject == null) {
            throw new NullPointerException("Dir entry cannot be null");
        }

        // Failed parses leave the slot null, so a failing entry is read again and retried on every
        // call.
        if (products.get(entryObject.getIndex()) == null) {

            logger.info("Reading TYP" + entryObject.getTYP() + " IPE (Dir Entry "
                    + entryObject.getIndex() + ")...");

            int sector = entryObject.getIPEStartingSector();
            // The table is indexed from sector 1, so sector n's successor sits at index n-1, and a
            // successor equal to the sector itself marks its last sector.
            if (getDirFile().getSct() != null && getDirFile().getSct().length > sector) {
                if (getDirFile().getSct()[sector - 1] != sector) {
                    logger.info("First sector of IPE is " + sector + ", next is sector " + getDirFile().getSct()[sector - 1]);
                } else {
                    logger.info("IPE is in sector " + sector);
                }
            } else {
                logger.info("IPE is in sector " + sector);
            }
            List<byte[]> productData = new ArrayList<>();

            // read first sector
            productData.add(readSector(sector));

            // if it exists, check sector allocation table to see if sector size > 1 (i.e. product spans multiple sectors)
            if (getDirFile().getSct() != null && getDirFile().getSct().length > sector) {
                byte nextSector = getDirFile().getSct()[sector - 1];
                // For example, starting at sector 5 with table[4]=7 and table[6]=7, sectors 5 and
                // 7 are read, and the loop stops once 7 points to itself.
                while (sector != nextSector && productData.size() <= getDirFile().getSct().length) {
                    // Stops on a successor of zero, a negative byte, or one in the last two
                    // sectors before the count, which keeps the chain within the table; and after
                    // more sectors than the table has, which only a chain that loops reads.
                    if (nextSector >= getShellHeader().getNumSectors() - 2 || nextSector <= 0) {
                        break;
                    }

                	logger.info("Reading sector " + nextSector + " of IPE, next is sector " + getDirFile().getSct()[nextSector - 1]);
                    productData.add(readSector(nextSector));
                    sector = nextSector;
                    nextSector = getDirFile().getSct()[nextSector - 1];
                }
                // a next entry of 0 is only accepted for a log (TYP 34)
                if (nextSector == 0 && entryObject.getTYP() != 34) {
                    throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "IPE had next SCT entry of 0");
                }
            }

            // Only IndexOutOfBoundsException from parsing is caught; it is logged, null is
            // returned and the slot stays empty.
            try {
                if (entryObject.getTYP() != 34) {
                    // Every non-log entry must be an IPEDirEntry, because any other type makes
                    // this cast throw ClassCastException, which is not caught here.
                    IPE ipe = IPE.getInstance((IPEDirEntry) entryObject, productData);
                    products.set(entryObject.getIndex(), ipe);
                    return ipe;
                } else {
                    // split the first sector's data into two halves for the Cyclic Log
                    if (getCardType().equals(ITSOCardType.CMD7)) {
                        // From here on only the first sector is used, and any further sectors
                        // collected from the table are dropped.
                        byte[] sectorData = productData.get(0);
                        byte[] halfSector1 = Arrays.copyOfRange(sectorData, 0, 48);
                        byte[] halfSector2 = Arrays.copyOfRange(sectorData, 48, 96);
                        productData.clear();
                        productData.add(halfSector1);
                        productData.add(halfSector2);
                    }
                    // logs are parsed as a Cyclic Log
                    CyclicLog cl = new CyclicLog((LogDirEntry) entryObject, productData);
                    // A log with no current record is still cached and returned; the failure is
                    // only logged.
                    if (cl.getCurrentRecord() == null) {
                        logger.severe("Failed to parse records for log");
                    }
                    products.set(entryObject.getIndex(), cl);
                    return cl;
                }
            } catch (IndexOutOfBoundsException ex) {
                logger.severe("Failed to parse product");
                logger.severe(OtherUtils.getStackTrace(ex));
            }
        } else {
            logger.info("Returning cached IPE for Dir Entry " + entryObject.getIndex());
            return products.get(entryObject.getIndex());
        }
        return null;
    }

    @Override
    public synchronized void reset() {
        // Clearing the list also drops its size, which makes the next readProduct rebuild the
        // slots from the shell header.
        products.clear();
    }

    public CardInformation getCardInformation() {
        // A new snapshot is built on each call, so it reflects the directory and header loaded at
        // that moment.
        return new CardInformation(this);
    }

}
