package unnamed;

import java.security.KeyStore;

import javax.swing.JRadioButton;

/**
 * Radio button that chooses one certificate.
 */
final class CertificateRadioButton extends JRadioButton {
    /**
     * Fixed for the button's whole life; setEntries makes new buttons rather than changing
     * entries.
     */
    private final CertificateEntry entry;

    /** Its text is set by the group's refresh, which adds whether the certificate is trusted. */
    CertificateRadioButton(CertificateEntry entry) {
        this.entry = entry;
    }

    KeyStoreSource getKeyStore() {
        return entry.keyStore;
    }

    KeyStore.PrivateKeyEntry getPrivateKeyEntry() {
        return entry.privateKeyEntry;
    }

    CertificateInfo getCertificateInfo() {
        return entry.info;
    }
}
