package com.ixmeto.rtd.enabler.types.card;

/**
 * Reaches a Mifare Classic card: sector authentication and block reads, besides raw commands.
 */
public interface MifareClassicHelper extends APDUHelper {

    /**
     * Authenticates the sector holding blockIndex; readBlock calls in that sector need this first.
     */
    public void authenticateSectorWithKeyA(byte[] key, int blockIndex);

    public byte[] readBlock(int blockIndex);
}
