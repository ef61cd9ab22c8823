/*
 * Holds a private key together with its certificate in two final fields that are fixed at
 * construction; nulls are stored as given.
 */
package app.support;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public final class KeyCertPair {

    public final PrivateKey privateKey;
    public final Certificate certificate;

    public KeyCertPair(final PrivateKey privateKey,
                       final Certificate certificate) {

        super();
        this.privateKey = privateKey;
        this.certificate = certificate;
    }
}
