package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.itso.Header;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * A CorruptIPE represents an IPE that could not be parsed, probably due to a
 * badly corrupted card.
 * 
 */
public class CorruptIPE extends IPE {

    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The contents of this IPE.
     */
    private final List<byte[]> sectors;

    /**
     * Creates a new CorruptIPE.
     * 
     * @param entry
     *            the directory entry for this IPE.
     * @param sectors
     *            the IPE data that could not be parsed.
     */
    public CorruptIPE(IPEDirEntry entry, List<byte[]> sectors) {
        // The sectors list is kept as given, so getData and toString still work when parsing below
        // fails.
        super(entry);
        this.sectors = sectors;
        try {
            // Sector 0 must exist; an empty list throws here and leaves header, instanceID and
            // seal unset.
            header = new Header(sectors.get(0), 0);
            // The header length counts 4-byte units, so a length of 5 asks for 20 bytes joined
            // from the sectors.
            byte[] iPEData = ByteUtils.concat(getHeader().getLength() * 4,
                    Integer.valueOf(16), sectors);
            instanceID = new IPEInstanceID(0, iPEData);
            // The seal is the 8 bytes at offset 8 of the joined data; a shorter array ends in the
            // catch below.
            seal = new byte[8];
            System.arraycopy(iPEData, 8, seal, 0, 8);
        } catch (IndexOutOfBoundsException e) {
            // Only index errors are caught; the raw sector data is logged so the corrupt IPE can
            // still be inspected.
            Logger.getLogger(CorruptIPE.class.getName())
                    .warning(
                            "Could not parse header and instance ID for corrupt IPE: "
                                    + getData());
            Logger.getLogger(CorruptIPE.class.getName()).warning(
                    OtherUtils.getStackTrace(e));
        }
    }

    /**
     * Returns the data for this IPE (sectors) as a string.
     * 
     * @return the data as a string.
     */
    public String getData() {
        return ByteUtils.byteArrayToString(ByteUtils.concat(0, sectors));
    }

    /**
     * Returns a copy of the sectors of this IPE.
     * 
     * @return the sectors.
     */
    public List<byte[]> getSectors() {
        return new ArrayList<>(sectors);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Corrupt Type ").append(getDirEntry().getTYP());
        builder.append(" IPE [dirEntry=").append(getDirEntry());
        builder.append(", sectors=[");
        for (byte[] sector : sectors) {
            builder.append(ByteUtils.byteArrayToString(sector));
            builder.append(",");
        }
        // Remove the last ,
        if (!sectors.isEmpty()) {
            builder.setLength(builder.length() - 1);
        }
        return builder.append("]]").toString();
    }

}
