package com.ixmeto.rtd.enabler;

import android.nfc.tech.IsoDep;

/**
 * Code the application runs on a connected ISO-DEP tag before the enabler works out its card
 * type.
 */
public interface IsoDepDetectionHook {

    /**
     * Called before the card type is known; isoDep must be left connected, since detection goes on
     * with it.
     */
    void performPreDetection(IsoDep isoDep);
}
