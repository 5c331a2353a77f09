/*
 * Supplies a TLS handshake with one fixed client certificate chain and private key, as an
 * X509KeyManager. Client alias selection always returns the stored alias, and the chain and key
 * lookups answer only for that alias. The server-side and alias-listing methods throw
 * UnsupportedOperationException, so this suits client connections only.
 */
package com.ixmeto.rtd.enabler;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * This allows us to provide a static chain/private key
 */
final class StaticKeyManager implements X509KeyManager {
    private final String alias;
    private final X509Certificate[] certificateChain;
    private final PrivateKey privateKey;

    StaticKeyManager(final String alias, final X509Certificate[] certificateChain, final PrivateKey privateKey) {
        this.alias = alias;
        this.certificateChain = certificateChain;
        this.privateKey = privateKey;
    }

    @Override
    public final String chooseClientAlias(final String[] keyTypes, final Principal[] issuers, final Socket socket) {
        // Key types, issuers and socket are ignored, so a mismatch with the server's requested key
        // type is not detected here.
        return alias;
    }

    @Override
    public final String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final X509Certificate[] getCertificateChain(final String alias) {
        // A null or different alias yields null. A null stored alias would throw
        // NullPointerException instead.
        if (!this.alias.equals(alias)) return null;
        return certificateChain;
    }

    @Override
    public final String[] getClientAliases(final String keyType, final Principal[] issuers) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final PrivateKey getPrivateKey(final String alias) {
        if (this.alias.equals(alias)) return privateKey;
        return null;
    }

    @Override
    public final String[] getServerAliases(final String keyType, final Principal[] issuers) {
        throw new UnsupportedOperationException();
    }
}
