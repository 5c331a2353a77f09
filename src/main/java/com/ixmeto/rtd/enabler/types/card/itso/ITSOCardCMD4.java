/*
 * Reads an ITSO card held on Mifare Ultralight. reset() pulls all 16 pages into one cached array
 * with four-page reads, then parses the shell and the single directory entry from it. readSector()
 * ignores its argument and rebuilds the one product's bytes from that cache, so every result
 * reflects the card as of the last reset().
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.UltralightHelper;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.DirectoryCMD4;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.ITSOShellCMD4;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.logging.Logger;

import lombok.SneakyThrows;

/**
 * ITSO card on Mifare Ultralight: 16 pages holding a compact shell, one directory entry and one
 * product.
 */
public final class ITSOCardCMD4 extends ITSOCard {

    /**
     * 16 pages of 4 bytes make memory 64 bytes long.
     */
    private static final int PAGES = 16;
    private static final int PAGE_SIZE = 4;
    /**
     * Byte offsets: the shell is bytes 24-26, the first three of page 6, and the 5-byte directory
     * entry starts at byte 27, running into page 7.
     */
    private static final int SHELL_OFFSET = 24;
    private static final int DIR_ENTRY_OFFSET = 27;

    private final Logger log4 = Logger.getLogger(ITSOCardCMD4.class.getName());

    private final UltralightHelper ultralightHelper;

    /**
     * Filled by reset(); the accessors and readSector() read this cache, not the card.
     */
    private byte[] memory;
    private ITSOShell shell;
    private Directory directory;

    public ITSOCardCMD4(UltralightHelper helper, String id) throws RTDEException {
        super(helper, id);
        this.ultralightHelper = helper;
        log4.info("Checking if card is CMD4 (Mifare Ultralight)...");
        refreshCard();
        log4.info("Card is CMD4.");
    }

    /**
     * Clears the product cache and reads the whole card again.
     */
    @Override
    @SneakyThrows
    public void reset() {
        super.reset();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // each read returns four pages
        for (int page = 0; page < PAGES; page += 4) {
            // Runs for pages 0, 4, 8 and 12, and copies 16 bytes from each read. A shorter array
            // throws IndexOutOfBoundsException here, outside the parse try.
            data.write(ultralightHelper.readPages(page), 0, 4 * PAGE_SIZE);
        }
        memory = data.toByteArray();
        try {
            // A parse that runs past the data surfaces as IndexOutOfBoundsException and becomes
            // ERROR_CM_UNSUPPORTED with no stage set.
            shell = new ITSOShellCMD4(Arrays.copyOfRange(memory, SHELL_OFFSET, DIR_ENTRY_OFFSET));
            directory = new DirectoryCMD4(memory, DIR_ENTRY_OFFSET);
        } catch (IndexOutOfBoundsException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse CMD4 shell", e);
        }
    }

    @Override
    public ITSOCardType getCardType() {
        return ITSOCardType.CMD4;
    }

    @Override
    public Directory getDirFile() {
        return directory;
    }

    @Override
    public ITSOShell getShellHeader() {
        return shell;
    }

    @Override
    public String getVersion() {
        return ByteUtils.byteArrayToString(SECTOR_PATTERN);
    }

    /**
     * The card's one product, whatever the sector: static data (pages 10-13), dynamic data (pages
     * 4-5), instance ID (pages 8-9), seal (pages 14-15), then the one-time-programmable page 3.
     */
    @Override
    public byte[] readSector(int sector) {
        // Pages 10-13 are bytes 40-55, pages 4-5 bytes 16-23, pages 8-9 bytes 32-39, pages 14-15
        // bytes 56-63 and page 3 bytes 12-15, giving 16+8+8+8+4 = 44 bytes.
        return ByteUtils.concat(0, slice(10, 4), slice(4, 2), slice(8, 2), slice(14, 2), slice(3, 1));
    }

    private byte[] slice(int page, int count) {
        // For example, slice(14, 2) copies bytes 56 up to 64.
        return Arrays.copyOfRange(memory, page * PAGE_SIZE, (page + count) * PAGE_SIZE);
    }
}
