/*
 * Modal yes/no warning that also offers a don't-show-again box; after it closes, the caller reads
 * isAccepted and isDontShowAgain.
 */
package unnamed;

import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal dialog that asks whether to sign in demo mode, with a "don't show again" choice.
 */
final class DemoModeDialog extends JDialog {
    private final JCheckBox dontShowAgain = new JCheckBox(Messages.get("digiSigner.dialog.demoMode.dontShowAgain"));
    private final JOptionPane pane;

    DemoModeDialog(Window owner, String message) {
        // APPLICATION_MODAL blocks every window of the application, not just the owner, until the
        // dialog goes away.
        super(owner, Messages.get("digiSigner.dialog.demoMode.title"), ModalityType.APPLICATION_MODAL);
        pane = new JOptionPane(new Object[] {message, dontShowAgain}, JOptionPane.WARNING_MESSAGE,
                JOptionPane.YES_NO_OPTION);
        // Clicking Yes or No sets the pane's value, which disposes the dialog so that setVisible
        // returns.
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> dispose());
        setContentPane(pane);
        pack();
        setLocationRelativeTo(owner);
    }

    boolean isAccepted() {
        // A button press stores an Integer; a window closed without an answer holds no YES_OPTION
        // value, so it counts as refused.
        return Integer.valueOf(JOptionPane.YES_OPTION).equals(pane.getValue());
    }

    boolean isDontShowAgain() {
        return dontShowAgain.isSelected();
    }
}
