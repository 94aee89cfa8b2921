package unnamed;

import javax.swing.JOptionPane;

/**
 * Shows an error that stops a signing over the Sign PDF dialog.
 */
final class SignatureErrorTask implements Runnable {
    private final SigningContext context;
    private final String message;

    SignatureErrorTask(SigningContext context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // The message is parented to the certificate dialog, so it shows over that dialog and
        // blocks it until closed.
        JOptionPane.showMessageDialog(context.dialog.certificateDialog, message,
                Messages.get("digiSigner.dialog.error.title"), JOptionPane.ERROR_MESSAGE);
    }
}
