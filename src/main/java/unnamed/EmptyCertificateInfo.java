package unnamed;

/**
 * Certificate info of no certificate.
 */
final class EmptyCertificateInfo extends CertificateInfo {
    EmptyCertificateInfo() {
        // Null certificate: getErrorMessage and toString must not be called on it.
        super(null);
    }
}
