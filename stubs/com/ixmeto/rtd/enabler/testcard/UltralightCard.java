/*
 * Stand-in for an ITSO card on Mifare Ultralight (CMD4), a device: the image is its 16 pages of 4
 * bytes. Answers READ (30, four pages, wrapping) and WRITE (A2, one page) like the chip.
 */
package com.ixmeto.rtd.enabler.testcard;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;

public class UltralightCard extends StandInCard {

    /** NXP's manufacturer byte first, as Android needs to see an Ultralight. */
    private static final byte[] UID = { 0x04, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60 };

    /** @param image 64 bytes */
    public UltralightCard(byte[] image) {
        super(image);
    }

    @Override
    protected byte[] answer(byte[] command) throws IOException {
        int page = command[1] & 0xFF;
        if (page >= image.length / 4) {
            throw new IOException("No page " + page);
        }
        if (command[0] == 0x30) {
            byte[] pages = new byte[16];
            for (int i = 0; i < 16; i++) {
                pages[i] = image[(page * 4 + i) % image.length];
            }
            return pages;
        }
        if (command[0] == (byte) 0xA2) {
            // Overwrites any page; the chip keeps pages 0-1 fixed and only sets bits on page 3.
            System.arraycopy(command, 2, image, page * 4, 4);
            return new byte[0];
        }
        throw new IOException("Unknown command");
    }

    @Override
    public Tag tag() {
        return tag(UID, new int[] { TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT },
                new Bundle[] { nfcA(0x00, 0x44), new Bundle() });
    }
}
