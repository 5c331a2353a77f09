/*
 * Builds command APDU byte arrays with a four-byte header, then an optional length byte and data;
 * the second overload also appends an Le byte.
 */
package com.ixmeto.rtd.enabler.common;

import java.util.Arrays;

public class APDUUtils {

    private APDUUtils() {
    }

    /**
     * Convenience method for constructing the APDU byte array.
     */
    public static byte[] constructAPDU(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        // Null data yields only the header plus a zero fifth byte; three data bytes give an
        // eight-byte array.
        byte[] result = (data == null) ? new byte[5] : new byte[data.length + 5];
        result[0] = cla;
        result[1] = ins;
        result[2] = p1;
        result[3] = p2;
        if (data != null) {
            result[4] = (byte) data.length;
            System.arraycopy(data, 0, result, 5, data.length);
        }
        return result;
    }

    public static byte[] constructAPDU(byte cla, byte ins, byte p1, byte p2, byte[] data, byte le) {
        // Same APDU as above with the Le byte appended
        byte[] apdu = constructAPDU(cla, ins, p1, p2, data);
        // copyOf adds one zero byte, which le then overwrites.
        byte[] result = Arrays.copyOf(apdu, apdu.length + 1);
        result[result.length - 1] = le;
        return result;
    }
}
