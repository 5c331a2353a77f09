/*
 * Stand-in for an ITSO microprocessor card (CMD2) over ISO-DEP, a device: the image is its
 * sectors, sector n being the storage EF (SFI 1) of DF 01nn, sector 0 the shell. Answers SELECT,
 * READ BINARY, UPDATE BINARY and GET CHALLENGE as ISO 7816-4 has them: SELECT by name makes the
 * ITSO DF current, and a path from the master file (P1 08) leads through the ITSO DF.
 */
package com.ixmeto.rtd.enabler.testcard;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.Arrays;

public class IsoCard extends StandInCard {

    private static final byte[] ITSO_AID = { (byte) 0xA0, 0x00, 0x00, 0x02, 0x16, 'I', 'T', 'S', 'O', '-', '1' };
    private static final int ITSO_DF = 0x3F10;
    /** Parameter EF: storage EF SFI 1, ITSO DF selected by its FID. */
    private static final byte[] PARAMETER_EF = { (byte) 0xC3, 0x01, 0x01, (byte) 0xC6, 0x02, 0x3F, 0x10 };

    private final int sectorSize;
    private int selected = -1;

    public IsoCard(byte[] image, int sectorSize) {
        super(image);
        this.sectorSize = sectorSize;
    }

    @Override
    protected byte[] answer(byte[] apdu) {
        if (apdu.length < 4 || apdu[0] != 0) {
            return status(0x6E, 0x00);
        }
        int p1 = apdu[2] & 0xFF;
        int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
        byte[] data = Arrays.copyOfRange(apdu, 5, 5 + lc);
        switch (apdu[1]) {
        case (byte) 0xA4:
            return select(p1, data);
        case (byte) 0xB0:
            if (p1 == 0x8F) {
                return status(0x90, 0x00, PARAMETER_EF, 0, PARAMETER_EF.length);
            }
            if (selected < 0 || (p1 & 0x80) != 0 && (p1 & 0x1F) != 1) {
                return status(0x69, 0x86);
            }
            // Always the whole sector from its start; ISO 7816-4 READ BINARY starts at the P2
            // offset (P1-P2 without an SFI) and returns Le bytes.
            return status(0x90, 0x00, image, selected * sectorSize, sectorSize);
        case (byte) 0xD6:
            if (selected < 0) {
                return status(0x69, 0x86);
            }
            int offset = (p1 & 0x80) != 0 ? apdu[3] & 0xFF : (p1 << 8 | apdu[3] & 0xFF);
            System.arraycopy(data, 0, image, selected * sectorSize + offset, data.length);
            return status(0x90, 0x00);
        case (byte) 0x84:
            byte[] challenge = new byte[8];
            new SecureRandom().nextBytes(challenge);
            return status(0x90, 0x00, challenge, 0, 8);
        default:
            return status(0x6D, 0x00);
        }
    }

    private byte[] select(int p1, byte[] data) {
        if (p1 == 0x04) {
            if (!Arrays.equals(data, ITSO_AID)) {
                return status(0x6A, 0x82);
            }
            selected = 0;
            return status(0x90, 0x00);
        }
        int fid = data.length < 2 ? -1 : (data[data.length - 2] & 0xFF) << 8 | data[data.length - 1] & 0xFF;
        if (p1 == 0x08 && (data.length != 4 || ((data[0] & 0xFF) << 8 | data[1] & 0xFF) != ITSO_DF)) {
            return status(0x6A, 0x82);
        }
        if (fid == ITSO_DF) {
            selected = 0;
        } else if (fid >> 8 == 0x01 && (fid & 0xFF) * sectorSize < image.length) {
            selected = fid & 0xFF;
        } else {
            return status(0x6A, 0x82);
        }
        return status(0x90, 0x00);
    }

    @Override
    public Tag tag() {
        return tag(new byte[] { 0x08, 0x01, 0x02, 0x03 }, new int[] { TagTechnology.ISO_DEP },
                new Bundle[] { new Bundle() });
    }
}
