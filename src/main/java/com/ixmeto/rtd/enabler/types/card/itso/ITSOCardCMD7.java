package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

import lombok.SneakyThrows;

/**
 * ITSO card on DESFire: one application whose files are the sectors (file = 15 - sector), read
 * with wrapped native commands.
 */
public final class ITSOCardCMD7 extends ITSOCard {

    /** SELECT APPLICATION of AID 0x16 0x02 0xA0, least significant byte first. */
    private static final byte[] selectApplicationApdu = new byte[] { (byte) 0x90, 0x5A, 0x00, 0x00, 0x03, 0x16, 0x02,
            (byte) 0xA0, 0x00 };
    /** Asks for the next frame of a response that ended with 91 AF. */
    private static final byte[] additionalFrameApdu = new byte[] { (byte) 0x90, (byte) 0xAF, 0x00, 0x00, 0x00 };

    /**
     * DESFire's native status for success; validateResponse accepts it besides whatever the base
     * class accepts.
     */
    private static final APDUResponse.SWBytes RESP_DESFIRE_OK = new APDUResponse.SWBytes((byte) 0x91, (byte) 0x00);
    private static final APDUResponse.SWBytes RESP_MORE_FRAMES = new APDUResponse.SWBytes((byte) 0x91, (byte) 0xAF);

    /** The directory is in the last sector and the log in sector 14. */
    private static final int SECTORS = 16;

    private final Logger log7 = Logger.getLogger(ITSOCardCMD7.class.getName());

    private ITSOShell shell;
    private Directory directory;

    /**
     * Construction is the CMD7 check: if refreshCard throws, no object exists and the second log
     * line is never reached.
     */
    public ITSOCardCMD7(APDUHelper apduHelper, String readerName) throws RTDEException {
        super(apduHelper, readerName);
        log7.info("Checking if card is CMD7 (DESFire)...");
        refreshCard();
        log7.info("Card is CMD7.");
    }

    /**
     * Clears the product cache, selects the ITSO application and reads the shell and the one
     * directory (DESFire writes are atomic, so there is no second copy).
     */
    @Override
    @SneakyThrows
    public void reset() {
        super.reset();
        // The application must be selected before any file read, since every readSector below
        // reads from it.
        APDUResponse resp = sendAPDU(selectApplicationApdu);
        if (!validateResponse(resp)) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Unexpected response to SELECT ITSO application: " + resp.swBytes);
        }
        try {
            // The shell in sector 0 is file 15, and the directory in sector 15 is file 0.
            shell = new ITSOShell(readSector(0), 0);
            directory = new Directory(shell, readSector(SECTORS - 1), 0, true);
            directory.setShellBlocked(shell);
        } catch (IndexOutOfBoundsException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse shell and directory of CMD7 card", e);
        }
    }

    @Override
    public boolean validateResponse(APDUResponse response) {
        // 91 00 is checked first; the SELECT answer and the last frame of each read both go
        // through here.
        return RESP_DESFIRE_OK.equals(response.swBytes) || super.validateResponse(response);
    }

    @Override
    public ITSOCardType getCardType() {
        return ITSOCardType.CMD7;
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
     * Reads the whole file of a sector, frame after frame.
     */
    @Override
    public byte[] readSector(int sector) throws RTDEException {
        // Sector 0 gives file 15 and sector 15 gives file 0; a sector outside 0-15 gives an id
        // outside that range.
        byte fileId = (byte) (SECTORS - 1 - sector);
        // Lc 7 covers the file id and two 3-byte fields, the offset and the length, both zero
        // here.
        APDUResponse resp = sendAPDU(new byte[] { (byte) 0x90, (byte) 0xBD, 0x00, 0x00, 0x07, fileId, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00 });
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(resp.bytes, 0, resp.bytes.length);
        // Keeps asking while the card answers 91 AF; only the status of the last frame decides
        // success.
        while (RESP_MORE_FRAMES.equals(resp.swBytes)) {
            resp = sendAPDU(additionalFrameApdu);
            data.write(resp.bytes, 0, resp.bytes.length);
        }
        // A failure partway through the chain ends the loop and is thrown here, and the data read
        // so far is dropped.
        if (!validateResponse(resp)) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to read sector " + sector + " for CMD7, SW: " + resp.swBytes);
        }
        return data.toByteArray();
    }
}
