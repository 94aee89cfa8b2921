/*
 * Builds a two-column form of advanced signing settings from the certificate dialog's current
 * SignatureSettings and shows it in a modal OK/Cancel pane. On OK, it copies every control's value
 * back into that same settings object. Each control starts with the stored value, so reopening the
 * form shows what was last accepted.
 */
package unnamed;

import com.digisigner.core.service.HashAlgorithmEnum;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The advanced settings of the Sign PDF dialog: hash algorithm, time-stamp server and the
 * revocation data a signature includes.
 */
final class SigningProcess {
    private final CertificateDialog dialog;

    SigningProcess(PdfViewer viewer, CertificateDialog dialog) {
        this.dialog = dialog;
    }

    /** Shows the settings in a modal form; OK writes them into the dialog's settings. */
    void start() {
        // Values are written straight into the object getSettings returned, and nothing else is
        // notified.
        SignatureSettings settings = dialog.getSettings();
        JComboBox<HashAlgorithmEnum> hashAlgorithm = new JComboBox<>(HashAlgorithmEnum.values());
        hashAlgorithm.setSelectedItem(settings.hashAlgorithm);
        JTextField tsaServerUrl = new JTextField(settings.tsaServerUrl, 25);
        JTextField tsaServerAccount = new JTextField(settings.tsaServerAccount);
        JPasswordField tsaServerPassword = new JPasswordField(settings.tsaServerPassword);
        JCheckBox savePassword = new JCheckBox("", settings.savePassword);
        JTextField tsaServerPolicyOid = new JTextField(settings.tsaServerPolicyOid);
        JCheckBox includeCrls = new JCheckBox("", settings.includeCrls);
        JCheckBox includeOcspResponse = new JCheckBox("", settings.includeOcspResponse);
        JTextField proxyServerHost = new JTextField(settings.proxyServerHost);
        // The model keeps the port within 0–65535 in steps of 1. Its constructor throws if the
        // stored port lies outside that range.
        JSpinner proxyServerPort = new JSpinner(new SpinnerNumberModel(settings.proxyServerPort, 0, 65535, 1));
        // The "#" pattern shows the port without grouping separators, e.g. 8080 rather than 8,080.
        proxyServerPort.setEditor(new JSpinner.NumberEditor(proxyServerPort, "#"));
        // names and fields are parallel arrays. Entry i of names completes the message key
        // digiSigner.dialog.advanced.<name> for the label beside fields[i], so both arrays must
        // keep the same order and length.
        String[] names = {"hashAlgorithm", "tsaServerUrl", "tsaServerAccount", "tsaServerPassword", "savePassword",
            "tsaServerPolicyOid", "includeCrls", "includeOcspResponse", "proxyServerHost", "proxyServerPort"};
        JComponent[] fields = {hashAlgorithm, tsaServerUrl, tsaServerAccount, tsaServerPassword, savePassword,
            tsaServerPolicyOid, includeCrls, includeOcspResponse, proxyServerHost, proxyServerPort};
        // Zero rows with two columns lets the grid grow by one row for each label and field pair.
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        for (int i = 0; i < names.length; i++) {
            form.add(new JLabel(Messages.get("digiSigner.dialog.advanced." + names[i])));
            form.add(fields[i]);
        }
        int option = JOptionPane.showConfirmDialog(dialog, form, Messages.get("digiSigner.dialog.advanced.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Any answer other than OK, including closing the pane, returns without writing anything.
        if (option != JOptionPane.OK_OPTION) {
            return;
        }
        settings.hashAlgorithm = (HashAlgorithmEnum) hashAlgorithm.getSelectedItem();
        settings.tsaServerUrl = tsaServerUrl.getText();
        settings.tsaServerAccount = tsaServerAccount.getText();
        // getPassword returns a char array, which is turned into a String to store.
        settings.tsaServerPassword = new String(tsaServerPassword.getPassword());
        settings.savePassword = savePassword.isSelected();
        settings.tsaServerPolicyOid = tsaServerPolicyOid.getText();
        settings.includeCrls = includeCrls.isSelected();
        settings.includeOcspResponse = includeOcspResponse.isSelected();
        settings.proxyServerHost = proxyServerHost.getText();
        // The model was built from an int, so its value is an Integer.
        settings.proxyServerPort = (Integer) proxyServerPort.getValue();
    }
}
