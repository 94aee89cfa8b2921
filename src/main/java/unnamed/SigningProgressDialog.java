package unnamed;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * Modal progress dialog shown while a signing task runs off the event thread.
 */
final class SigningProgressDialog extends JDialog {
    private final Runnable task;

    SigningProgressDialog(Frame owner, Runnable task) {
        // The dialog is modal, so setVisible in start blocks the caller until done disposes it.
        super(owner, Messages.get("digiSigner.dialog.signing.title"), true);
        this.task = task;
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        add(progressBar);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Runs the task and shows the dialog until it is done. */
    void start() {
        // The worker must be started before setVisible, because a modal setVisible does not return
        // until the dialog closes.
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                task.run();
                return null;
            }

            @Override
            protected void done() {
                // done runs on the event thread and closes the dialog whether or not the task
                // threw.
                dispose();
            }
        }.execute();
        setVisible(true);
    }
}
