package unnamed;

import java.util.List;

/**
 * A key store and its private key entries (null while it is locked).
 */
final class KeyStoreEntry {
    final KeyStoreSource keyStore;
    /**
     * Not copied, so later changes to the list show through.
     */
    final List certificates;

    KeyStoreEntry(KeyStoreSource keyStore, List certificates) {
        this.keyStore = keyStore;
        this.certificates = certificates;
    }
}
