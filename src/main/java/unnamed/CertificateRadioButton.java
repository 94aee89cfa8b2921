package unnamed;

import java.security.KeyStore;

import javax.swing.JRadioButton;

/**
 * Radio button that chooses one certificate.
 */
final class CertificateRadioButton extends JRadioButton {
    private final CertificateEntry entry;

    CertificateRadioButton(CertificateEntry entry) {
        super(entry.info.toString());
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
