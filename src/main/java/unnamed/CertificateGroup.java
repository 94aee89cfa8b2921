/*
 * Shows one key store's signing certificates as radio buttons, with optional Load and Remove
 * buttons under them. setEntries rebuilds the set of buttons from the entries that pass the key
 * usage filter. refresh then rebuilds the panel from that set and marks each certificate whose
 * chain fails the check against the trust store. A null entry list stands for a locked store and
 * shows a note instead. Key and mouse listeners added to the panel are passed on only to the radio
 * buttons that exist at that moment, so setEntries must run before listeners are added for them to
 * reach the buttons.
 */
package unnamed;

import java.awt.FlowLayout;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.lowagie.text.pdf.PdfPKCS7;

/**
 * The signing certificates of one key store, one radio button each, with its Load and Remove
 * buttons.
 */
final class CertificateGroup extends JPanel {
    private final Predicate<X509Certificate> filter;
    private final KeyStore trustStore;
    private final KeyStoreButton primaryKeyStoreButton;
    private final KeyStoreButton secondaryKeyStoreButton;
    /**
     * A LinkedHashSet keeps the order of the entry list, so the buttons appear in that order.
     */
    private final Set<CertificateRadioButton> radioButtons = new LinkedHashSet<>();
    private List<CertificateEntry> entries;

    CertificateGroup(List<CertificateEntry> entries, Predicate<X509Certificate> filter, KeyStore trustStore,
            boolean withButtons) {
        this.filter = filter;
        this.trustStore = trustStore;
        // Without buttons both stay null, which refresh checks before adding the button row.
        primaryKeyStoreButton = withButtons ? new KeyStoreButton(Messages.get("digiSigner.dialog.signPdf.load")) : null;
        secondaryKeyStoreButton = withButtons ? new KeyStoreButton(Messages.get("digiSigner.dialog.signPdf.remove")) : null;
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setEntries(entries);
    }

    /** Makes a radio button for each entry whose certificate passes the filter. */
    void setEntries(List<CertificateEntry> entries) {
        this.entries = entries;
        // The old buttons are dropped from the set first; they stay on the panel until refresh
        // runs.
        reset();
        if (entries != null) {
            for (CertificateEntry entry : entries) {
                // Tests the first certificate of the chain, which is the key's own certificate.
                if (filter.test((X509Certificate) entry.privateKeyEntry.getCertificate())) {
                    radioButtons.add(new CertificateRadioButton(entry));
                }
            }
        }
    }

    /** Lays out the radio buttons, or a note while the key store is locked. */
    void refresh() {
        removeAll();
        // Null entries mean the store is locked; setEntries then made no buttons, so only the note
        // and the button row show.
        if (entries == null) {
            add(new JLabel(Messages.get("digiSigner.dialog.signPdf.locked")));
        }
        for (CertificateRadioButton radioButton : radioButtons) {
            String text = radioButton.getCertificateInfo().toString();
            // verifyCertificates answers null when the chain checks out against the trust store at
            // the current time, and a failure description otherwise; any non-null answer marks the
            // certificate as not trusted.
            if (PdfPKCS7.verifyCertificates(radioButton.getPrivateKeyEntry().getCertificateChain(), trustStore,
                    null, Calendar.getInstance()) != null) {
                text += " " + Messages.get("digiSigner.dialog.signPdf.notTrusted");
            }
            radioButton.setText(text);
            add(radioButton);
        }
        if (primaryKeyStoreButton != null) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // Keeps the button row at the left edge inside the vertical BoxLayout.
            buttons.setAlignmentX(LEFT_ALIGNMENT);
            buttons.add(primaryKeyStoreButton);
            buttons.add(secondaryKeyStoreButton);
            add(buttons);
        }
        // Needed after removeAll and add so that the layout and the screen show the new children.
        revalidate();
        repaint();
    }

    Set getRadioButtons() {
        return radioButtons;
    }

    KeyStoreButton getPrimaryKeyStoreButton() {
        return primaryKeyStoreButton;
    }

    KeyStoreButton getSecondaryKeyStoreButton() {
        return secondaryKeyStoreButton;
    }

    @Override
    public synchronized void addKeyListener(KeyListener listener) {
        super.addKeyListener(listener);
        // Only the buttons present now get the listener; buttons made by a later setEntries do
        // not.
        radioButtons.forEach(radioButton -> radioButton.addKeyListener(listener));
    }

    @Override
    public synchronized void addMouseListener(MouseListener listener) {
        super.addMouseListener(listener);
        radioButtons.forEach(radioButton -> radioButton.addMouseListener(listener));
    }

    /** Removes the key and mouse listeners added to the group. */
    void removeListeners() {
        // getKeyListeners returns an array copy, so removing listeners while looping over it does
        // not disturb the loop.
        for (KeyListener listener : getKeyListeners()) {
            removeKeyListener(listener);
        }
        for (MouseListener listener : getMouseListeners()) {
            removeMouseListener(listener);
        }
    }

    /** Drops the radio buttons. */
    void reset() {
        // Clears only the set; the panel's children change at the next refresh.
        radioButtons.clear();
    }
}
