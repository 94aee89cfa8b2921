/*
 * Builds a panel listing signing certificates from one key store: each private key entry is paired
 * with looked-up certificate details and shown in a CertificateGroup inside a scroll pane under
 * the store's display name in bold. The group is registered with the dialog's controller on
 * construction, detached and reattached around each entry update, and detached by unregisterList.
 */
package unnamed;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * UI panel for selecting signing certificate.
 */
final class SignerCertificatePanel extends JPanel {
    private CertificateGroup list;
    private CertificateDialog dialog;

    public SignerCertificatePanel(CertificateDialog dialog, KeyStoreSource ks, List entries) {
        this.dialog = dialog;

        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setAlignmentX(LEFT_ALIGNMENT);

        // With null entries no list is built and the group receives null items rather than an
        // empty list.
        List<CertificateEntry> items = null;
        if (entries != null) {
            items = createEntries(ks, entries);
        }

        list = new CertificateGroup(items, this.dialog.certificateFilter, this.dialog.trustStore, true);

        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setAlignmentX(LEFT_ALIGNMENT);

        String text = "<html><b>" + ks.getDisplayName() + "</b></html>";
        JLabel label = new JLabel(text, JLabel.LEFT);
        label.setAlignmentX(LEFT_ALIGNMENT);
        label.setLabelFor(list);

        // Both key store buttons of the group are bound to the same source as the listed entries.
        KeyStoreButton loadKeyStoreButton = list.getPrimaryKeyStoreButton();
        loadKeyStoreButton.setKeyStoreSource(ks);
        KeyStoreButton removeKeyStoreButton = list.getSecondaryKeyStoreButton();
        removeKeyStoreButton.setKeyStoreSource(ks);

        this.dialog.controller.addCertificateGroup(list);
        list.refresh();

        add(label);
        add(Box.createVerticalStrut(5));
        add(scrollPane);

        // Empty border of 15 pixels at top, left and right, and 5 at the bottom.
        setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
    }

    public final CertificateGroup getList() {
        return list;
    }

    public final void updateEntries(KeyStoreSource ks, List entries) {
        List<CertificateEntry> items = null;
        if (entries != null) {
            items = createEntries(ks, entries);
        }
        // The group leaves the controller while its entries are replaced and rejoins before
        // refresh, in the same order as the constructor.
        dialog.controller.removeCertificateGroup(list);
        list.setEntries(items);
        dialog.controller.addCertificateGroup(list);
        list.refresh();
    }

    public final void unregisterList() {
        dialog.controller.removeCertificateGroup(list);
    }

    private List<CertificateEntry> createEntries(KeyStoreSource ks, List entries) {
        List<CertificateEntry> items = new ArrayList<>();
        for (Object o : entries) {
            // Each element must be a KeyStore.PrivateKeyEntry holding an X509Certificate; anything
            // else throws ClassCastException and no list is returned.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) o;
            X509Certificate x509Cert = (X509Certificate) privateKeyEntry.getCertificate();
            CertificateInfo info = this.dialog.certificateInfoProvider.lookup(x509Cert);
            CertificateEntry item = new CertificateEntry(ks, privateKeyEntry, info);
            items.add(item);
        }
        return items;
    }
}
