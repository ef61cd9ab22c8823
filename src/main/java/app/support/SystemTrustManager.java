/*
 * Hands both certificate checks to the platform's default X509 trust manager, which is looked up
 * again on every call. Any failure of that lookup becomes a CertificateException, so the check
 * fails instead of returning normally.
 */
package app.support;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that checks client and server certificates against the system's default trust store.
 */
public final class SystemTrustManager implements X509TrustManager {

    // Validates client certificates with the system trust manager.
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The delegate throws CertificateException when it does not accept the chain; returning
        // normally means the chain was accepted.
        systemTrustManager().checkClientTrusted(chain, authType);
    }

    // Validates server certificates with the system trust manager.
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager().checkServerTrusted(chain, authType);
    }

    // Returns an empty array of accepted issuers.
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Builds a fresh factory on every check, so the current system trust store is read each time.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            // getDefaultAlgorithm supplies the platform's default factory algorithm, so no
            // algorithm name is written into this code.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager among the returned managers is used, and managers of
            // other types are skipped.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapped so callers see every lookup failure as a certificate rejection.
            throw new CertificateException(e);
        }
        // Reached only when the factory offers no X509TrustManager.
        throw new CertificateException("No system X509TrustManager available");
    }
}
