/*
 * Declares how card code sends raw APDU command bytes and gets back a parsed APDUResponse, checks
 * whether the link is still connected, and closes it.
 */
package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.types.RTDEException;

import java.util.logging.Logger;

public interface APDUHelper {

    static final Logger logger = Logger.getLogger(APDUHelper.class.getName());

    public static final byte[] TEST_COMMAND = new byte[] { 0x00, (byte) 0xB0, 0x00, 0x00, 0x00 };

    public APDUResponse sendAPDU(byte[] command) throws RTDEException;

    public boolean isConnected();

    public void close();
}
