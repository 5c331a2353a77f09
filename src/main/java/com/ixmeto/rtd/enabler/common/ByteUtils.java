package com.ixmeto.rtd.enabler.common;

import codec.HexBytes;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

public class ByteUtils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private ByteUtils() {
    }

    public static short b2s(byte b) {
        // Masking keeps the unsigned value, so 0xFF gives 255 rather than -1.
        return (short) (b & 0xff);
    }

    /**
     * Converts an array of bytes into a hex String.
     *
     * @param bytes array to represent as a hex string
     * @return the hex string or null
     */
    public static String byteArrayToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Two hex characters per byte, so a 3-byte array gives a 6-character string.
        char[] stringArray = new char[bytes.length << 1];
        int stringIndex = 0;
        for (byte b : bytes) {
            // The shift sign-extends negative bytes, so masking with 0xf keeps only the high
            // nibble.
            stringArray[stringIndex++] = HEX_DIGITS[(b >> 4) & 0xf];
            stringArray[stringIndex++] = HEX_DIGITS[b & 0xf];
        }
        return new String(stringArray);
    }

    public static String byteArrayToString(byte[] bytes, int fromIndex, int length) {
        // The range end must not pass the array length or copyOfRange throws.
        return byteArrayToString(Arrays.copyOfRange(bytes, fromIndex, fromIndex + length));
    }

    public static String byteToString(byte b) {
        final int value = b & 0xFF;
        return new String(new char[]{HEX_DIGITS[value >>> 4], HEX_DIGITS[value & 0x0F]});
    }

    /**
     * @param numToTake  - number of leading bytes of the combined arrays to skip
     * @param takeAmount - maximum number of bytes to take after the skipped ones, or null for all
     * @param srcBytes   - Bytes to take
     * @return a byte array of taken bytes
     */
    public static byte[] concat(int numToTake, Integer takeAmount, List<byte[]> srcBytes) {
        // Running total of bytes seen across all arrays, used to find where the skipped prefix
        // ends.
        int currentOffset = 0;
        if (takeAmount != null && takeAmount < 0) {
            throw new IllegalArgumentException("length cannot be less than 0, length was " + takeAmount);
        }
        if (takeAmount != null && takeAmount == 0) {
            return new byte[0];
        }
        // Without a limit the buffer starts at 100 bytes and grows as needed.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream((takeAmount == null) ? 100 : takeAmount);
        for (byte[] src : srcBytes) {
            currentOffset += src.length;
            if (currentOffset <= numToTake) {
                continue;
            }
            int srcOffset = 0;
            // Only the first copied array starts mid-way; e.g. skip 3 over arrays of 2 and 4 bytes
            // gives offset 4-(6-3)=1.
            if (outputStream.size() == 0) {
                // First array that reaches past the skipped bytes starts part-way through
                srcOffset = src.length - (currentOffset - numToTake);
            }
            int lengthToCopy = src.length - srcOffset;
            if (takeAmount != null) {
                lengthToCopy = (lengthToCopy > takeAmount) ? takeAmount : lengthToCopy;
            }
            outputStream.write(src, srcOffset, lengthToCopy);
            // The remaining budget shrinks per copy and the loop stops once it reaches zero.
            if (takeAmount != null) {
                takeAmount -= lengthToCopy;
                if (takeAmount <= 0) {
                    break;
                }
            }
        }
        return outputStream.toByteArray();
    }

    public static byte[] concat(int numToTake, Integer takeAmount, byte[]... src) {
        return concat(numToTake, takeAmount, Arrays.asList(src));
    }

    public static byte[] concat(int numToTake, List<byte[]> srcBytes) {
        return concat(numToTake, null, srcBytes);
    }

    public static byte[] concat(int numToTake, byte[]... src) {
        return concat(numToTake, Arrays.asList(src));
    }

    public static boolean isBitSet(int value, int bitIndex) {
        // Bit indexes wrap modulo 32 in Java shifts, so 32 tests bit 0.
        int mask = 1 << bitIndex;
        return (value & mask) == mask;
    }

    public static byte[] stringToByteArray(String hex) {
        return HexBytes.fromHex(hex).toByteArray();
    }
}
