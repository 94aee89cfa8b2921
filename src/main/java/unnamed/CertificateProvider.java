package unnamed;

import java.security.cert.X509Certificate;

/**
 * Gives the certificate infos the dialog and the signing use.
 */
final class CertificateProvider {
    private static final CertificateProvider INSTANCE = new CertificateProvider();

    static CertificateProvider getInstance() {
        return INSTANCE;
    }

    CertificateInfo lookup(X509Certificate certificate) {
        // Makes a new info on each call; its render mode starts at 0.
        return new CertificateInfo(certificate);
    }

    /** The info of a visual appearance, whose render mode is its id. */
    CertificateInfo getCertificate(int appearanceId) {
        // There is no certificate behind it, so only its render mode can be used.
        CertificateInfo info = new EmptyCertificateInfo();
        info.renderMode = appearanceId;
        return info;
    }
}
