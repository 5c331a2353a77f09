/*
 * Holds a card's reply to one APDU as a data part and a separate two-byte status word. The status
 * is an SWBytes value compared byte by byte, so callers can test it against RESP_OK with equals.
 * Built from raw bytes, a response takes the last two bytes as the status and the rest as data.
 * getFullResponse joins the two back into one array.
 */
package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.common.ByteUtils;

import java.io.Serializable;
import java.util.Arrays;

public class APDUResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final APDUResponse.SWBytes RESP_OK = new APDUResponse.SWBytes(((byte) 0x90), ((byte) 0x00));

    public static class SWBytes implements Serializable {

        private static final long serialVersionUID = 1L;

        public final byte sw1;
        public final byte sw2;

        public SWBytes(byte sw1, byte sw2) {
            this.sw1 = sw1;
            this.sw2 = sw2;
        }

        public SWBytes(byte[] b) {

            // Input shorter than two bytes gives a status of two zero bytes instead of an error.
            if(b == null || b.length < 2) {
                sw1 = 0x00;
                sw2 = 0x00;
            } else {
                // The status is always taken from the end of the array, whatever its length.
                sw1 = b[b.length - 2];
                sw2 = b[b.length - 1];
            }
        }

        @Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + sw1;
			result = prime * result + sw2;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof SWBytes))
				return false;
			SWBytes other = (SWBytes) obj;
			if (sw1 != other.sw1)
				return false;
			if (sw2 != other.sw2)
				return false;
			return true;
		}

		@Override
        public String toString() {
            byte[] ret = new byte[2];
            ret[0] = sw1;
            ret[1] = sw2;
            return ByteUtils.byteArrayToString(ret);
        }
    }

    public final APDUResponse.SWBytes swBytes;

    public final byte[] bytes;

    public APDUResponse(byte[] b) {

        this.swBytes = new APDUResponse.SWBytes(b);
        // A two-byte reply such as {0x90, 0x00} gives empty data, and a five-byte reply keeps its
        // first three bytes as data.
        bytes = b.length > 2 ? Arrays.copyOf(b, b.length - 2) : new byte[0];
    }

    public APDUResponse(byte[] b, APDUResponse.SWBytes swBytes) {

        this.bytes = b.clone();

        // The status bytes go into a new SWBytes rather than keeping the caller's instance.
        this.swBytes = new APDUResponse.SWBytes(swBytes.sw1, swBytes.sw2);
    }

    @Override
    public String toString() {
        return "APDUResponse [swBytes=" + swBytes + ", bytes=" + ByteUtils.byteArrayToString(bytes) + "]";
    }

	public byte[] getFullResponse() {
		// Copying to length+2 adds two zero slots that sw1 and sw2 then fill, so three data bytes
		// give a five-byte array.
		byte[] resp = Arrays.copyOf(bytes, bytes.length+2);
		resp[bytes.length] = swBytes.sw1;
		resp[bytes.length + 1] = swBytes.sw2;
		return resp;
	}
}
