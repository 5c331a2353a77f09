/*
 * Part of the ITSO card stand-ins (devices): lays out an ITSO card's logical sectors as
 * TS 1000-2 has them (shell, directory with its sector chain table, products, log) and turns them
 * into the memory image of each card type's stand-in.
 */
package com.ixmeto.rtd.enabler.testcard;

import java.util.Arrays;

public class ItsoImage {

    private static final int[] CMD3_SECTORS = { 16, 1, 17, 18, 19, 20, 21, 22, 23, 24, 32, 33, 34, 35, 2, 3, 4, 5, 6,
            7, 8, 9, 10, 11, 12, 13, 14, 15, 25, 26, 27, 28, 29, 30, 31, 36, 37, 38, 39, 0 };

    public final int sectorSize;
    public final int sectors;
    public final int entries;
    private final byte[][] data;
    private final int[] sct;
    private final byte[][] dirEntries;
    private boolean log;
    private boolean shellBlocked;

    public ItsoImage(int sectorSize, int sectors, int entries) {
        this.sectorSize = sectorSize;
        this.sectors = sectors;
        this.entries = entries;
        data = new byte[sectors][sectorSize];
        sct = new int[sectors - 3];
        dirEntries = new byte[entries][5];
    }

    public static byte[] hex(String hex) {
        hex = hex.replace(" ", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Puts a product in the sectors from entry + 1 on, continuing in the more sectors given, and
     * chains them in the SCT to the VALID terminator.
     */
    public ItsoImage product(int entry, String dirEntry, byte[] content, int... more) {
        dirEntries[entry] = hex(dirEntry);
        int[] chain = new int[more.length + 1];
        chain[0] = entry + 1;
        System.arraycopy(more, 0, chain, 1, more.length);
        for (int i = 0; i < chain.length; i++) {
            int from = i * sectorSize;
            if (from < content.length) {
                System.arraycopy(content, from, data[chain[i]], 0, Math.min(sectorSize, content.length - from));
            }
            sct[chain[i] - 1] = i + 1 < chain.length ? chain[i + 1] : sectors - 1;
        }
        return this;
    }

    /** Ends the chain of a product at the BLOCKED terminator instead. */
    public ItsoImage blocked(int lastSector) {
        sct[lastSector - 1] = sectors - 2;
        return this;
    }

    /**
     * Makes the last entry the log, its records in sector E (chained to the second) or, for a
     * fixed log, one after the other in the given sector.
     */
    public ItsoImage log(String logEntry, byte[] first, byte[] second, int secondSector, boolean fixed) {
        log = true;
        dirEntries[entries - 1] = hex(logEntry);
        if (fixed) {
            System.arraycopy(first, 0, data[secondSector], 0, first.length);
            System.arraycopy(second, 0, data[secondSector], 48, second.length);
        } else {
            System.arraycopy(first, 0, data[entries], 0, first.length);
            System.arraycopy(second, 0, data[secondSector], 0, second.length);
            sct[entries - 1] = secondSector;
        }
        return this;
    }

    public ItsoImage shellBlocked() {
        shellBlocked = true;
        return this;
    }

    private int sctBits() {
        int bits = 0;
        while (1 << bits < sectors) {
            bits++;
        }
        return bits;
    }

    /** Shell without MCRN, 24 bytes: ISRN 633597 1234 0000042 7. */
    public byte[] shell(int fvc) {
        byte[] shell = hex("18 11 633597 1234 0000042 7" + String.format("%02X", fvc) + "0102 0000");
        shell = Arrays.copyOf(shell, 24);
        shell[16] = (byte) sectorSize;
        shell[17] = (byte) sectors;
        shell[18] = (byte) entries;
        shell[19] = (byte) ((sct.length * sctBits() + 7) / 8);
        return shell;
    }

    /** The directory, with the given sequence number. */
    public byte[] directory(int sequence) {
        int bits = sctBits();
        int sctLength = (sct.length * bits + 7) / 8;
        byte[] dir = new byte[2 + entries * 5 + sctLength + 14];
        int bitmap = (log ? 2 : 0) | (shellBlocked ? 1 : 0);
        dir[0] = (byte) ((dir.length / 4) << 2 | bitmap >> 4);
        dir[1] = (byte) ((bitmap & 0xF) << 4 | 1);
        for (int i = 0; i < entries; i++) {
            System.arraycopy(dirEntries[i], 0, dir, 2 + 5 * i, 5);
        }
        int at = (2 + entries * 5) * 8;
        for (int value : sct) {
            for (int bit = bits - 1; bit >= 0; bit--, at++) {
                dir[at / 8] |= (byte) (((value >> bit) & 1) << (7 - at % 8));
            }
        }
        int end = 2 + entries * 5 + sctLength;
        dir[end] = (byte) sequence;
        System.arraycopy(hex("21 0000BEEF 0102030405060708"), 0, dir, end + 1, 13);
        return dir;
    }

    private byte[] logical(int fvc, int sequence) {
        byte[] all = new byte[sectors * sectorSize];
        for (int i = 1; i < sectors; i++) {
            System.arraycopy(data[i], 0, all, i * sectorSize, sectorSize);
        }
        System.arraycopy(shell(fvc), 0, all, 0, 24);
        return all;
    }

    /** CMD2: the sectors one after the other, the older directory in S-2 and the newer in S-1. */
    public IsoCard cmd2(int sequence) {
        byte[] all = logical(2, sequence);
        System.arraycopy(directory(sequence - 1), 0, all, (sectors - 2) * sectorSize, directory(0).length);
        System.arraycopy(directory(sequence), 0, all, (sectors - 1) * sectorSize, directory(0).length);
        return new IsoCard(all, sectorSize);
    }

    /** CMD7: file 15 - n holds sector n, the log file two records of 48 bytes. */
    public DesfireCard cmd7(int sequence) {
        int[] sizes = new int[16];
        Arrays.fill(sizes, sectorSize);
        sizes[0] = directory(0).length;
        sizes[1] = 96;
        sizes[15] = 24;
        DesfireCard card = new DesfireCard(new byte[Arrays.stream(sizes).sum()], sizes);
        for (int n = 0; n < 16; n++) {
            byte[] content = n == 0 ? shell(7) : n == 15 ? directory(sequence) : data[n];
            System.arraycopy(content, 0, card.image, card.fileOffset(15 - n), sizes[15 - n]);
        }
        return card;
    }

    /** CMD1: 1K, ITSO sector n in physical sector n, the shell in blocks 1-2. */
    public ClassicCard cmd1(int sequence) {
        byte[][] content = data.clone();
        content[0] = shell(1);
        content[sectors - 2] = directory(sequence - 1);
        content[sectors - 1] = directory(sequence);
        return classic(new byte[1024], content, i -> i);
    }

    /** CMD3: 4K, ITSO sectors mapped to physical ones, both directories in physical 39. */
    public ClassicCard cmd3(int sequence) {
        byte[][] content = data.clone();
        content[0] = shell(3);
        byte[] dirs = new byte[240];
        System.arraycopy(directory(sequence), 0, dirs, 0, directory(0).length);
        System.arraycopy(directory(sequence - 1), 0, dirs, 128, directory(0).length);
        content[38] = dirs;
        return classic(new byte[4096], content, i -> CMD3_SECTORS[i]);
    }

    /**
     * CMD4: 16 pages, the compact shell and the one entry in bytes 24-31, the product (static 16,
     * dynamic 8, instance ID 8, seal 8, OTP 4 bytes) in pages 10-13, 4-5, 8-9, 14-15 and 3.
     */
    public static UltralightCard cmd4(String dirEntry, byte[] product) {
        // Pages 0-2 stay zero, though on the chip they hold the serial number and its check bytes.
        byte[] pages = new byte[64];
        System.arraycopy(hex("0401 04" + dirEntry), 0, pages, 24, 8);
        int[][] parts = { { 0, 40, 16 }, { 16, 16, 8 }, { 24, 32, 8 }, { 32, 56, 8 }, { 40, 12, 4 } };
        for (int[] part : parts) {
            System.arraycopy(product, part[0], pages, part[1], part[2]);
        }
        return new UltralightCard(pages);
    }

    private static ClassicCard classic(byte[] memory, byte[][] content, java.util.function.IntUnaryOperator map) {
        for (int i = 0; i < content.length; i++) {
            int physical = map.applyAsInt(i);
            int first = physical < 32 ? physical * 64 : 2048 + (physical - 32) * 256;
            int room = (physical < 32 ? 48 : 240) - (physical == 0 ? 16 : 0);
            System.arraycopy(content[i], 0, memory, first + (physical == 0 ? 16 : 0), Math.min(room, content[i].length));
        }
        for (int sector = 0; sector < memory.length / 64 && ClassicCard.trailerOf(sector) * 16 < memory.length; sector++) {
            // Only Key A is set: the access bytes stay zero, which are not valid Mifare Classic
            // access bits; ClassicCard never reads them.
            Arrays.fill(memory, ClassicCard.trailerOf(sector) * 16, ClassicCard.trailerOf(sector) * 16 + 6, (byte) 0xFF);
        }
        return new ClassicCard(memory);
    }
}
