/*
 * A JButton that carries the KeyStoreSource it acts on; that source is null until
 * setKeyStoreSource is called.
 */
package unnamed;

import javax.swing.JButton;

/**
 * Button that acts on one key store.
 */
final class KeyStoreButton extends JButton {
    private KeyStoreSource keyStore;

    KeyStoreButton(String text) {
        super(text);
    }

    void setKeyStoreSource(KeyStoreSource keyStore) {
        this.keyStore = keyStore;
    }

    KeyStoreSource getKeyStore() {
        return keyStore;
    }
}
