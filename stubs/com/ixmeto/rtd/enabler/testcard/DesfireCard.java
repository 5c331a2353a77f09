/*
 * Stand-in for an ITSO card on DESFire (CMD7) over ISO-DEP, a device: the image holds the ITSO
 * application's files 0x00 to 0x0F one after the other, each of its given size. Answers SELECT
 * APPLICATION (5A), READ DATA (BD, in frames of 59 bytes), ADDITIONAL FRAME (AF) and WRITE DATA
 * (3D) wrapped in ISO 7816 APDUs.
 */
package com.ixmeto.rtd.enabler.testcard;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

public class DesfireCard extends StandInCard {

    private static final byte[] ITSO_AID = { 0x16, 0x02, (byte) 0xA0 };
    private static final int FRAME = 59;

    private final int[] fileSizes;
    private boolean selected;
    private byte[] pending = new byte[0];

    /** @param fileSizes the size of each file, by file number */
    public DesfireCard(byte[] image, int... fileSizes) {
        super(image);
        this.fileSizes = fileSizes;
    }

    public int fileOffset(int file) {
        int offset = 0;
        for (int i = 0; i < file; i++) {
            offset += fileSizes[i];
        }
        return offset;
    }

    @Override
    protected byte[] answer(byte[] apdu) {
        if (apdu[0] != (byte) 0x90) {
            return status(0x6E, 0x00);
        }
        switch (apdu[1]) {
        case 0x5A:
            selected = Arrays.equals(Arrays.copyOfRange(apdu, 5, 8), ITSO_AID);
            return status(0x91, selected ? 0x00 : 0xA0);
        case (byte) 0xBD:
        case 0x3D:
            int file = apdu[5];
            if (!selected || file < 0 || file >= fileSizes.length) {
                return status(0x91, 0xF0);
            }
            int offset = little(apdu, 6);
            int length = little(apdu, 9);
            length = length == 0 ? fileSizes[file] - offset : length;
            int start = fileOffset(file) + offset;
            if (offset + length > fileSizes[file]) {
                return status(0x91, 0xBE);
            }
            if (apdu[1] == 0x3D) {
                // All the data goes in one command; DESFire takes longer writes over more frames,
                // each answered with 91 AF.
                System.arraycopy(apdu, 12, image, start, length);
                return status(0x91, 0x00);
            }
            pending = Arrays.copyOfRange(image, start, start + length);
            return nextFrame();
        case (byte) 0xAF:
            return nextFrame();
        default:
            return status(0x91, 0x1C);
        }
    }

    private byte[] nextFrame() {
        int length = Math.min(FRAME, pending.length);
        byte[] response = status(0x91, pending.length > FRAME ? 0xAF : 0x00, pending, 0, length);
        pending = Arrays.copyOfRange(pending, length, pending.length);
        return response;
    }

    private static int little(byte[] data, int at) {
        return data[at] & 0xFF | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16;
    }

    @Override
    public Tag tag() {
        return tag(new byte[] { 0x04, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06 }, new int[] { TagTechnology.ISO_DEP },
                new Bundle[] { new Bundle() });
    }
}
