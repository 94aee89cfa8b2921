/*
 * Modal OK/Cancel prompt with a password field; when it closes, the caller checks isCancelled,
 * then reads getPassword.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Modal dialog that asks for a password.
 */
final class PasswordDialog extends JDialog {
    private final JPasswordField field = new JPasswordField(20);
    private final JOptionPane pane;

    PasswordDialog(Frame owner, String title, String message) {
        super(owner, title, true);
        pane = new JOptionPane(new Object[] {message, field}, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> dispose());
        // Pressing Enter in the field counts as OK, which also disposes the dialog through the
        // listener above.
        field.addActionListener(e -> pane.setValue(JOptionPane.OK_OPTION));
        setContentPane(pane);
        pack();
        setLocationRelativeTo(owner);
    }

    boolean isCancelled() {
        return !Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue());
    }

    String getPassword() {
        // Builds a new String from the field's characters on each call.
        return new String(field.getPassword());
    }
}
