package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;

import java.io.ByteArrayOutputStream;

import lombok.SneakyThrows;

/**
 * ITSO card on Mifare Classic (CMD1 1K, CMD3 4K): sectors are read block by block after Key A
 * authentication, and the shell is the first data of ITSO sector 0.
 */
public abstract class ITSOCardMifareClassic extends ITSOCard {

    /** Key A of the ITSO sectors. */
    static final byte[] KEY_A = new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF };

    private static final int BLOCK_SIZE = 16;

    private final MifareClassicHelper mifareHelper;

    private ITSOShell shell;

    protected ITSOCardMifareClassic(MifareClassicHelper helper, String id) {
        super(helper, id);
        this.mifareHelper = helper;
    }

    /**
     * Clears the product cache and reads the shell again.
     */
    @Override
    @SneakyThrows
    public void reset() {
        super.reset();
        try {
            shell = new ITSOShell(readSector(0), 0);
        } catch (IndexOutOfBoundsException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse Mifare Classic shell", e);
        }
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
     * Sectors 0-31 have 4 blocks, sectors 32-39 (4K only) have 16.
     *
     * @return the number of the first block of a physical sector
     */
    protected final int firstBlockOf(int sector) {
        // Sector 31 starts at block 124, sector 32 at block 128, and sector 39 at block 240.
        return sector < 32 ? sector * 4 : 128 + (sector - 32) * 16;
    }

    /**
     * Reads the data blocks of a physical sector, leaving out its trailer and, in sector 0, the
     * manufacturer block.
     */
    @Override
    public byte[] readSector(int sector) {
        int first = firstBlockOf(sector);
        // The trailer is the last block of the sector: 3 after the first block in small sectors,
        // 15 in large ones.
        int trailer = first + (sector < 32 ? 3 : 15);
        // A single authentication on the first block covers every read below.
        mifareHelper.authenticateSectorWithKeyA(KEY_A, first);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Starting at block 1 skips the manufacturer block, so sector 0 gives 32 bytes, the other
        // small sectors 48 and the large ones 240.
        for (int block = Math.max(first, 1); block < trailer; block++) {
            data.write(mifareHelper.readBlock(block), 0, BLOCK_SIZE);
        }
        return data.toByteArray();
    }
}
