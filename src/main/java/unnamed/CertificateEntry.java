/*
 * Ties a private key entry to the key store source it came from and to the info the dialog shows
 * for it; CertificateRadioButton reads all three fields.
 */
package unnamed;

import java.security.KeyStore;

/**
 * One signing certificate of a key store.
 */
final class CertificateEntry {
    final KeyStoreSource keyStore;
    final KeyStore.PrivateKeyEntry privateKeyEntry;
    final CertificateInfo info;

    CertificateEntry(KeyStoreSource keyStore, KeyStore.PrivateKeyEntry privateKeyEntry, CertificateInfo info) {
        this.keyStore = keyStore;
        this.privateKeyEntry = privateKeyEntry;
        this.info = info;
    }
}
