/*
 * Keeps the user's key store list in memory and writes it to the keyStores setting after each add
 * or remove. Each line is split at its first space, so a path may contain spaces. The order of the
 * list follows the order of the stored lines.
 */
package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's key stores, kept in the application settings as one "TYPE path" line each.
 */
final class KeyStoreManager {
    private static final String KEY = "keyStores";
    static KeyStoreManager instance;
    private final List<KeyStoreSource> keyStores = new ArrayList<>();

    static KeyStoreManager getInstance() {
        if (instance == null) {
            instance = new KeyStoreManager();
        }
        return instance;
    }

    private KeyStoreManager() {
        String value = AppSettings.getInstance().getValue(KEY);
        // Null or empty means no stores have been saved yet.
        if (value != null && !value.isEmpty()) {
            for (String line : value.split("\n")) {
                // A limit of 2 keeps the rest of the line together, for example "PKCS12 /a/my
                // keys.p12" gives type PKCS12 and path /a/my keys.p12.
                String[] parts = line.split(" ", 2);
                keyStores.add(new KeyStoreSource(UserKeyStoreTypeEnum.valueOf(parts[0]), new File(parts[1])));
            }
        }
    }

    List getAvailableKeyStores() {
        return Arrays.asList(UserKeyStoreTypeEnum.values());
    }

    List getKeyStores() {
        return keyStores;
    }

    void addKeyStore(KeyStoreSource keyStore) {
        keyStores.add(keyStore);
        save();
    }

    void removeKeyStore(KeyStoreSource keyStore) {
        // Removal uses KeyStoreSource.equals, which matches type and file, and drops only the
        // first match.
        keyStores.remove(keyStore);
        save();
    }

    private void save() {
        StringBuilder value = new StringBuilder();
        for (KeyStoreSource keyStore : keyStores) {
            // Each line ends with a newline, so the stored value has a trailing one, which split
            // drops when the value is read.
            value.append(keyStore.getType()).append(' ').append(keyStore.getFile().getPath()).append('\n');
        }
        AppSettings.getInstance().setValue(KEY, value.toString());
    }
}
