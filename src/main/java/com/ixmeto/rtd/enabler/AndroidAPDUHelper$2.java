package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.types.card.APDUHelper;

import java.io.IOException;

/**
 * Paralell thread to keep the connection open until we start communicating
 */
    final class AndroidAPDUHelper$2 extends Thread {
    private AndroidAPDUHelper helper;

        AndroidAPDUHelper$2(AndroidAPDUHelper helper) {
            this.helper = helper;
        }

        @Override
        public final void run() {
            // Runs at most 100 rounds of about 100 ms each, so roughly ten seconds.
            for (int count = 0; count < 100; ++count) {
                // Reads the helper's field, so once sendAPDU sets it to null this can throw
                // NullPointerException.
                if (this.helper.presenceThread.isInterrupted()) {
                    return;
                }
                try {
                    try {
                        APDUHelper.logger.finest("Firing Empty Transceive: " + count);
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
