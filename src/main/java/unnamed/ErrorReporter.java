package unnamed;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Logs a failure and shows it to the user.
 */
final class ErrorReporter {
    private static final Logger LOG = Logger.getLogger(ErrorReporter.class.getName());

    /** Shows the message of messageKey, formatted with args, and the exception's message. */
    static void report(Exception e, Component parent, boolean log, String messageKey, String[] args) {
        if (log) {
            LOG.log(Level.SEVERE, e.getMessage(), e);
        }
        // Patterns follow MessageFormat rules, so a literal quote must be doubled; a null
        // exception message appends the text null.
        String message = MessageFormat.format(Messages.get(messageKey), (Object[]) args) + "\n" + e.getMessage();
        JOptionPane.showMessageDialog(parent, message, Messages.get("digiSigner.dialog.error.title"),
                JOptionPane.ERROR_MESSAGE);
    }
}
