/*
 * Modal OK/Cancel question with a choice of key store types; the caller shows it, then checks
 * isCancelled before reading the chosen type.
 */
package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.awt.Frame;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal dialog that lets the user choose a key store type.
 */
final class KeyStoreTypeDialog extends JDialog {
    private final JOptionPane pane;

    KeyStoreTypeDialog(Frame owner, List types) {
        super(owner, Messages.get("digiSigner.dialog.keyStoreType.title"), true);
        pane = new JOptionPane(Messages.get("digiSigner.dialog.keyStoreType.msg"), JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        // Asking for input while selection values are set makes the pane offer the given types to
        // choose from.
        pane.setWantsInput(true);
        pane.setSelectionValues(types.toArray());
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> dispose());
        setContentPane(pane);
        pack();
        setLocationRelativeTo(owner);
    }

    boolean isCancelled() {
        // Anything but OK, including closing the window, counts as cancelled.
        return !Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue());
    }

    UserKeyStoreTypeEnum getSelectedType() {
        // The input value is one of the given types, so this cast holds when the list held
        // UserKeyStoreTypeEnum values.
        return (UserKeyStoreTypeEnum) pane.getInputValue();
    }
}
