package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.awt.Frame;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.swing.JFileChooser;

/**
 * Lets the user pick a key store file and opens it.
 */
final class KeyStoreChooser {
    private final Frame owner;

    KeyStoreChooser(Frame owner) {
        this.owner = owner;
    }

    /** The chosen key store, loaded, or null when no file was chosen. */
    KeyStoreSource addKeyStore(UserKeyStoreTypeEnum type) throws IOException, GeneralSecurityException {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Messages.get("digiSigner.dialog.keyStoreChooser.title") + " " + type);
        // Cancelling or closing the chooser returns null.
        if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        KeyStoreSource keyStore = new KeyStoreSource(type, chooser.getSelectedFile());
        // A cancelled password still returns the store, but locked; a wrong password throws here.
        keyStore.load();
        return keyStore;
    }
}
