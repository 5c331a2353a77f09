/*
 * Stand-in for an ITSO card on Mifare Classic 1K (CMD1) or 4K (CMD3), a device: the image is the
 * card's whole memory, 16-byte blocks, each sector ending with a trailer whose first six bytes are
 * Key A. Answers authenticate (60), read (30) and write (A0) like the chip.
 */
package com.ixmeto.rtd.enabler.testcard;

import android.nfc.Tag;
import android.os.Bundle;
import android.nfc.tech.TagTechnology;

import java.io.IOException;
import java.util.Arrays;

public class ClassicCard extends StandInCard {

    private static final byte[] UID = { 0x11, 0x22, 0x33, 0x44 };

    private int authenticated = -1;

    /** @param image 1024 or 4096 bytes */
    public ClassicCard(byte[] image) {
        super(image);
    }

    public static int sectorOf(int block) {
        return block < 128 ? block / 4 : 32 + (block - 128) / 16;
    }

    public static int trailerOf(int sector) {
        return sector < 32 ? sector * 4 + 3 : 128 + (sector - 32) * 16 + 15;
    }

    @Override
    protected byte[] answer(byte[] command) throws IOException {
        int block = command[1] & 0xFF;
        if (block * 16 >= image.length) {
            throw new IOException("No block " + block);
        }
        int sector = sectorOf(block);
        switch (command[0]) {
        case 0x60:
            authenticated = -1;
            // Key A only, compared as plain bytes; the chip also takes Key B (61).
            if (!Arrays.equals(Arrays.copyOfRange(command, 6, 12),
                    Arrays.copyOfRange(image, trailerOf(sector) * 16, trailerOf(sector) * 16 + 6))) {
                throw new IOException("Authentication failed");
            }
            authenticated = sector;
            return new byte[0];
        case 0x30:
            checkAuthenticated(sector);
            // A trailer read gives Key A as stored; the chip gives zeros there.
            return Arrays.copyOfRange(image, block * 16, block * 16 + 16);
        case (byte) 0xA0:
            checkAuthenticated(sector);
            System.arraycopy(command, 2, image, block * 16, 16);
            return new byte[0];
        default:
            throw new IOException("Unknown command");
        }
    }

    private void checkAuthenticated(int sector) throws IOException {
        if (sector != authenticated) {
            throw new IOException("Sector " + sector + " not authenticated");
        }
    }

    @Override
    public Tag tag() {
        boolean is4k = image.length == 4096;
        return tag(UID, new int[] { TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC },
                new Bundle[] { nfcA(is4k ? 0x18 : 0x08, is4k ? 0x02 : 0x04), new Bundle() });
    }
}
