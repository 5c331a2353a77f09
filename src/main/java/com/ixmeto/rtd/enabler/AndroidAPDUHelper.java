/*
 * Sends command APDUs to an IsoDep tag and wraps each reply in an APDUResponse, turning a lost tag
 * or other I/O failure into an RTDEException with a matching outcome code. One specific command
 * also starts a background PresenceThread, but only on devices above Jelly Bean that lack the
 * "com.nxp.mifare" feature. That thread fires empty transceives every 100 ms. Any other command
 * interrupts the thread and clears the shared presenceThread field before sending.
 */
package com.ixmeto.rtd.enabler;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Build;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;

import java.io.IOException;
import java.util.Arrays;

class AndroidAPDUHelper extends NfcTagHelper<IsoDep> implements APDUHelper {

    public AndroidAPDUHelper(IsoDep tagObject) {
        super(tagObject);
    }

    /**
     * Holds the running keep-alive thread, or null when none runs; sendAPDU writes it and
     * PresenceThread.run reads it.
     */
    Thread presenceThread = null;
    // Sending this command starts the empty-transceive thread; any other command stops it
    private final byte[] ignoredCommand = {-112, 10, 0, 0, 1, 1, 0};

    @Override
    public synchronized APDUResponse sendAPDU(byte[] command) throws RTDEException {

        try {
            // Thread handling runs before the null check, so a null command stops any keep-alive
            // thread and then throws IllegalArgumentException, which is not caught here.
            if (!Arrays.equals(command, ignoredCommand)) {
                if (presenceThread != null) {
                    logger.finest("StopSupressPresenceCheck");
                    presenceThread.interrupt();
                    presenceThread = null;
                }
            } else {
                boolean isJCOP = AndroidConfigManager.appContext.getPackageManager().hasSystemFeature("com.nxp.mifare");
                if (!isJCOP) {
                    final int SDK_INT = Build.VERSION.SDK_INT;
                    if (SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        logger.fine("StartSupressPresenceCheck");

                        // An earlier keep-alive thread is interrupted before being replaced, so
                        // its next sleep throws InterruptedException and it returns.
                        if (presenceThread != null) {
                            presenceThread.interrupt();
                        }

                        presenceThread = new PresenceThread(this);
                        presenceThread.start();
                    }
                }
            }

            if (command == null || command.length == 0) {
                throw new IllegalArgumentException("APDU cannot be null or 0-length");
            }

            logger.finest("NFC->CM: " + ByteUtils.byteArrayToString(command));

            byte[] result = getTagTechnology().transceive(command);
            APDUResponse response = new APDUResponse(result);
            logger.finest("NFC<-CM: " + ByteUtils.byteArrayToString(response.bytes) + "," + response.swBytes);

            return response;
        } catch (TagLostException e) {
            // TagLostException extends IOException, so this catch must come first to report card
            // removal instead of a generic I/O error.
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_NOT_PRESENT), "Card removed while sending APDUs", e);
        } catch (IOException e) {
            throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_IO), "Exception while sending APDUs", e);
        }
    }

    /**
     * Paralell thread to keep the connection open until we start communicating
     */
    private static final class PresenceThread extends Thread {
        private AndroidAPDUHelper helper;

        PresenceThread(AndroidAPDUHelper helper) {
            this.helper = helper;
        }

        @Override
        public final void run() {
            // At most 100 rounds with a 100 ms sleep each, so the keep-alive lasts at least about
            // 10 seconds.
            for (int count = 0; count < 100; ++count) {
                // Checks the interrupt flag of whichever thread the helper's field currently
                // holds.
                if (this.helper.presenceThread.isInterrupted()) {
                    return;
                }
                try {
                    try {
                        APDUHelper.logger.finest("Firing Empty Transceive: " + count);
                        // An empty transceive keeps the tag link busy; its IOException is ignored
                        // so one failed ping does not end the loop.
                        this.helper.getTagTechnology().transceive(new byte[0]);
                    }
                    catch (IOException e) {
                        //
                        // Swallow the fact we got an IOException
                        //
                    }
                    sleep(100L);
                }
                catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

}
