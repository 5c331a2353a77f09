package com.ixmeto.rtd.enabler.types.card;

/**
 * Reaches a Mifare Ultralight card: page reads, besides raw commands.
 */
public interface UltralightHelper extends APDUHelper {

    /**
     * @return the four pages from pageOffset on, 16 bytes
     */
    public byte[] readPages(int pageOffset);
}
