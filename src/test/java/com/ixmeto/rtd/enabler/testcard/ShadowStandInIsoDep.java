/*
 * Replaces ShadowIsoDep's transceive, so a command goes to the service object behind the IsoDep's
 * tag and its response or failure comes back from there.
 */
package com.ixmeto.rtd.enabler.testcard;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

/**
 * Lets IsoDep reach its tag's service, as on a device, instead of Robolectric's canned answers.
 */
@Implements(IsoDep.class)
public class ShadowStandInIsoDep extends ShadowIsoDep {

    /**
     * Robolectric injects the IsoDep instance this shadow is attached to.
     */
    @RealObject
    private IsoDep isoDep;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        try {
            return isoDep.getTag().getTagService().transceive(isoDep.getTag().getServiceHandle(), data, true)
                    .getResponseOrThrow();
        } catch (android.os.RemoteException e) {
            // The service's RemoteException is wrapped so that callers see the IOException that
            // transceive declares.
            throw new IOException(e);
        }
    }
}
