/*
 * Builds the modal Sign PDF dialog and hands its buttons, and the dialog itself, to the
 * SignPdfDialog controller, which reacts to them. Each key store gets a SignerCertificatePanel,
 * kept in a map by KeyStoreSource so that store's panel can later be added, refreshed or dropped;
 * the dialog repacks after each change. The reason, location, contact and certification level
 * fields mirror one SignatureSettings object: setSettings copies it into the fields, and
 * getSettings copies the fields back into the same object. The certification chooser starts
 * disabled and is turned on only through enableCertification.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.lowagie.text.pdf.PdfPKCS7;

/**
 * The "Sign PDF" dialog: the certificates of each key store, the signature's texts and
 * certification level, and the buttons that the controller listens to.
 */
final class CertificateDialog extends JDialog {
    /** Lets through the certificates whose key usage allows signing. */
    final Predicate<X509Certificate> certificateFilter = certificate -> certificate.getKeyUsage() == null
            || certificate.getKeyUsage()[0] || certificate.getKeyUsage()[1];
    /**
     * Java's cacerts key store as OpenPDF loads it, used for checking certificate chains.
     */
    final KeyStore trustStore = PdfPKCS7.loadCacertsKeyStore();
    final CertificateProvider certificateInfoProvider = CertificateProvider.getInstance();
    final SignPdfDialog controller;
    /**
     * The key is the KeyStoreSource, whose equals compares type and file, so a second source for
     * the same file finds the same panel.
     */
    private final Map<KeyStoreSource, SignerCertificatePanel> panels = new HashMap<>();
    private final JPanel keyStorePanel = new JPanel();
    private final JTextField reason = new JTextField(25);
    private final JTextField location = new JTextField(25);
    private final JTextField contact = new JTextField(25);
    private final JComboBox<CertificationLevelEnum> certificationLevel = new JComboBox<>(CertificationLevelEnum.values());
    private SignatureSettings settings;

    CertificateDialog(Frame owner, SignPdfDialog controller, List keyStoreEntries, SignatureSettings settings) {
        super(owner, Messages.get("digiSigner.dialog.signPdf.title"), true);
        this.controller = controller;
        // The button group and this dialog are handed over before the key store panels below are
        // built from this dialog.
        controller.setCertificateGroup(new ButtonGroup());
        controller.setCertificateDialog(this);
        keyStorePanel.setLayout(new BoxLayout(keyStorePanel, BoxLayout.PAGE_AXIS));
        for (Object o : keyStoreEntries) {
            // The raw list must hold only KeyStoreEntry objects; any other element fails this cast
            // with ClassCastException.
            KeyStoreEntry entry = (KeyStoreEntry) o;
            addKeyStore(entry.keyStore, entry.certificates);
        }
        // Zero rows with two columns lets the grid grow by one row for each label and field pair.
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        addField(form, "reason", reason);
        addField(form, "location", location);
        addField(form, "contact", contact);
        addField(form, "certificationLevel", certificationLevel);
        // Starts disabled, so until enableCertification turns it on, getSettings reports
        // NOT_CERTIFIED whatever is selected.
        certificationLevel.setEnabled(false);
        JPanel buttons = new JPanel();
        controller.setAddKeyStoreButton(addButton(buttons, "addKeyStore"));
        controller.setAdvancedButton(addButton(buttons, "advanced"));
        controller.setRestoreDefaultsButton(addButton(buttons, "restoreDefaults"));
        // The Sign button is also registered as the OK button.
        JButton signButton = addButton(buttons, "sign");
        controller.setSignButton(signButton);
        controller.setOkButton(signButton);
        controller.setDemoSignButton(addButton(buttons, "demoSign"));
        controller.setCancelButton(addButton(buttons, "cancel"));
        // Called only after all fields exist, since setSettings writes into them.
        setSettings(settings);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(form, BorderLayout.CENTER);
        bottom.add(buttons, BorderLayout.SOUTH);
        add(new JScrollPane(keyStorePanel), BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private static void addField(JPanel form, String name, JComponent field) {
        form.add(new JLabel(Messages.get("digiSigner.dialog.signPdf." + name)));
        form.add(field);
    }

    private static JButton addButton(JPanel buttons, String name) {
        JButton button = new JButton(Messages.get("digiSigner.dialog.signPdf." + name));
        buttons.add(button);
        return button;
    }

    void addKeyStore(KeyStoreSource keyStore, List certificates) {
        SignerCertificatePanel panel = new SignerCertificatePanel(this, keyStore, certificates);
        panels.put(keyStore, panel);
        keyStorePanel.add(panel);
        pack();
    }

    void updateKeyStore(KeyStoreSource keyStore, List certificates) {
        // The store must have been added before; an unknown source gives a null panel here and a
        // NullPointerException.
        panels.get(keyStore).updateEntries(keyStore, certificates);
        pack();
    }

    void removeKeyStore(KeyStoreSource keyStore) {
        // An unknown source gives a null panel, which fails at unregisterList before anything is
        // removed from the layout.
        SignerCertificatePanel panel = panels.remove(keyStore);
        panel.unregisterList();
        keyStorePanel.remove(panel);
        pack();
    }

    /** The settings, with the dialog's fields written into them. */
    SignatureSettings getSettings() {
        settings.reason = reason.getText();
        settings.location = location.getText();
        settings.contact = contact.getText();
        // A disabled chooser forces NOT_CERTIFIED, whatever level it shows.
        settings.certificationLevel = certificationLevel.isEnabled()
                ? (CertificationLevelEnum) certificationLevel.getSelectedItem() : CertificationLevelEnum.NOT_CERTIFIED;
        // This is the same object that was passed to setSettings, now changed, not a new one.
        return settings;
    }

    void setSettings(SignatureSettings settings) {
        this.settings = settings;
        reason.setText(settings.reason);
        location.setText(settings.location);
        contact.setText(settings.contact);
        certificationLevel.setSelectedItem(settings.certificationLevel);
    }

    /** Enables the certification level chooser when the document can still be certified. */
    void enableCertification() {
        certificationLevel.setEnabled(controller.isCertificationAllowed());
    }

    CertificateInfo getSelectedCertificate() {
        // Reads the selection through the button group that the constructor gave to the
        // controller.
        return SignPdfDialog.getSelectedCertificate(controller.certificateGroup).getCertificateInfo();
    }
}
