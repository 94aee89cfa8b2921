/*
 * Stands for one key store file of a given type, which is opened only when load has asked for its
 * password. load keeps the opened KeyStore and the password together, and loadCertificates uses
 * both to read each key entry. Before a successful load both are null and loadCertificates answers
 * null. Equality and the hash depend only on type and file, so a reloaded or newly made source for
 * the same file is the same key in maps and lists.
 */
package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A key store file of the user; locked until its password is given.
 */
final class KeyStoreSource {
    private final UserKeyStoreTypeEnum type;
    private final File file;
    private KeyStore keyStore;
    private KeyStore.PasswordProtection password;

    KeyStoreSource(UserKeyStoreTypeEnum type, File file) {
        this.type = type;
        this.file = file;
    }

    /** Asks the password and loads the file; cancelled, the store stays locked. */
    void load() throws IOException, GeneralSecurityException {
        PasswordDialog dialog = new PasswordDialog(null, Messages.get("digiSigner.dialog.password.keyStore.title"),
                Messages.get("digiSigner.dialog.password.enterKeyStorePassword.msg") + " " + getName());
        // The dialog is modal, so this call blocks until the user answers.
        dialog.setVisible(true);
        if (dialog.isCancelled()) {
            return;
        }
        // The same char array opens the file and later unlocks each entry in loadCertificates, so
        // an entry under another password fails there.
        char[] chars = dialog.getPassword().toCharArray();
        // The enum name is the type name that KeyStore.getInstance takes, for example PKCS12 or
        // JKS.
        KeyStore store = KeyStore.getInstance(type.name());
        try (InputStream in = Files.newInputStream(file.toPath())) {
            store.load(in, chars);
        }
        // Assigned only after the file loads; a wrong password throws before this line and leaves
        // the store locked.
        keyStore = store;
        password = new KeyStore.PasswordProtection(chars);
    }

    /** The private key entries, or null while locked. */
    List loadCertificates() throws GeneralSecurityException {
        if (keyStore == null) {
            return null;
        }
        List entries = new ArrayList();
        // isKeyEntry skips the entries that hold only trusted certificates.
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.isKeyEntry(alias)) {
                entries.add(keyStore.getEntry(alias, password));
            }
        }
        return entries;
    }

    String getName() {
        return file.getName();
    }

    String getDisplayName() {
        return type + ": " + file.getPath();
    }

    UserKeyStoreTypeEnum getType() {
        return type;
    }

    File getFile() {
        return file;
    }

    /** The JCA provider its keys sign with: null, the default, for file key stores. */
    String getProvider() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // type is compared with ==, which works for enum constants.
        return o instanceof KeyStoreSource && ((KeyStoreSource) o).type == type
                && ((KeyStoreSource) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, file);
    }
}
