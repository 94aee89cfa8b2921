package unnamed;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enter in the Sign PDF dialog clicks its OK button.
 */
final class EnterKeyAction implements ActionListener {
    private final SignPdfDialog dialog;

    EnterKeyAction(SignPdfDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A certificate's own key listener already clicks OK on Enter.
        if (!(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof CertificateRadioButton)) {
            // okButton is the Sign button, as the certificate dialog sets it.
            dialog.okButton.doClick();
        }
    }
}
