package com.ixmeto.rtd.enabler;

import android.nfc.tech.TagTechnology;

import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * All NFC tag helpers just pass back the builtin functions, the tags are exposed through getTagTechnology()
 * Also provides neat logging
 */
abstract class NfcTagHelper<T extends TagTechnology> implements APDUHelper {
    /**
     * Wraps an Android TagTechnology so that it can be used as an APDUHelper.
     */
    private static final Logger log = Logger.getLogger(NfcTagHelper.class.getName());
    private final T tag;

    public NfcTagHelper(final T tag) {
        this.tag = tag;
    }

    @Override
    public final void close() {
        try {
            // Failures are logged and not rethrown, so close can be called on any path, including
            // from isConnected.
            tag.close();
        } catch (IOException e) {
            log.severe("Failed to close tag");
            log.severe(OtherUtils.getStackTrace(e));
        }
    }

    /**
     * @return the underlying tech tag used inside implementing class
     */
    public final T getTagTechnology() {
        return tag;
    }

    @Override
    public final boolean isConnected() {
        // A tag that reports it is disconnected is closed before returning, so its resources are
        // released even if no caller closes it.
        if (tag.isConnected()) return true;
        // make sure connection really is closed
        close();
        return false;
    }
}
