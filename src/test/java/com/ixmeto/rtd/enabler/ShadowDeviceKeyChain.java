package com.ixmeto.rtd.enabler;

import android.content.Context;
import android.security.KeyChain;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the device key store that KeyChain reaches (Robolectric has none): serves the key
 * and chain a test puts under an alias.
 */
@Implements(KeyChain.class)
public class ShadowDeviceKeyChain {
    /**
     * Static, so values set by one test stay visible to later tests until reset. Only the alias a
     * test sets gets an answer; any other alias gets null.
     */
    static String alias;
    static PrivateKey key;
    static X509Certificate[] chain;

    @Implementation
    protected static X509Certificate[] getCertificateChain(Context context, String alias) {
        return alias.equals(ShadowDeviceKeyChain.alias) ? chain : null;
    }

    @Implementation
    protected static PrivateKey getPrivateKey(Context context, String alias) {
        return alias.equals(ShadowDeviceKeyChain.alias) ? key : null;
    }
}
