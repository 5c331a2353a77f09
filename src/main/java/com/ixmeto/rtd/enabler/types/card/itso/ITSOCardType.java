package com.ixmeto.rtd.enabler.types.card.itso;

/**
 * ITSO customer media types this library reads.
 */
public enum ITSOCardType {
    /** Mifare Classic 1K. */
    CMD1(true),
    /** Microprocessor card over ISO-DEP. */
    CMD2(true),
    /** Mifare Classic 4K. */
    CMD3(true),
    /** Mifare Ultralight. */
    CMD4(true),
    /** DESFire over ISO-DEP. */
    CMD7(true);

    /**
     * All five constants pass true, so none of the types listed is refused.
     */
    private final boolean supportedByRTD;

    ITSOCardType(boolean supportedByRTD) {
        this.supportedByRTD = supportedByRTD;
    }

    /**
     * @return true if remote ticket download can change this card
     */
    public boolean isSupportedByRTD() {
        return supportedByRTD;
    }
}
