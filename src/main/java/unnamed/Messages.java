/*
 * Loads the messages bundle once, for the default locale, and answers texts by key; showMessage
 * shows an information box whose title and message are both looked up by key.
 */
package unnamed;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * The program's texts, from messages.properties.
 */
final class Messages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

    static String get(String key) {
        // A missing key throws MissingResourceException.
        return BUNDLE.getString(key);
    }

    static void showMessage(Component parent, String titleKey, String messageKey) {
        JOptionPane.showMessageDialog(parent, get(messageKey), get(titleKey), JOptionPane.INFORMATION_MESSAGE);
    }
}
