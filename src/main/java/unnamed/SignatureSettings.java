/*
 * Holds the options used to sign a PDF and copies them to and from the shared AppSettings store
 * under keys beginning with "signature.". loadSettings overwrites a field only when its stored
 * text is non-blank, so missing keys leave defaults in place, and saveSettings writes the fields
 * back. Reason, location and contact are handled in every case, while appearance, certification,
 * timestamp server, hash, revocation and proxy values are read and written only when AppSettings
 * reports signing as enabled. Several fields used here are not declared in this class and come
 * from SettingsBase.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.core.service.HashAlgorithmEnum;
import com.digisigner.gui.common.sig.SignPdfCommandEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * Signature settings.
 */
public final class SignatureSettings extends SettingsBase {
    /**
     * Every read and write below goes through this one AppSettings object, taken when the settings
     * object is created.
     */
    private AppSettings properties = AppSettings.getInstance();

    // Visual signature settings

    /**
     * Id of signature appearance - visual signature template.
     */
    int appearanceId = 0;

    // Timestamp server settings

    /**
     * Save password.
     */
    boolean savePassword = true;

    // Signature application settings

    /**
     * Signature sign pdf command.
     */
    SignPdfCommandEnum signPdfCommand = SignPdfCommandEnum.SIGN;

    /**
     * Loads settings.
     */
    public final void loadSettings() {
        // A key whose stored text is null, empty or whitespace is skipped and the field keeps its
        // current value; a stored reason of "  " leaves reason unchanged.
        if (isPropertySet("signature.reason")) {
            reason = getProperty("signature.reason");
        }

        if (isPropertySet("signature.location")) {
            location = getProperty("signature.location");
        }

        if (isPropertySet("signature.contact")) {
            contact = getProperty("signature.contact");
        }

        // The remaining fields are loaded only while signing is enabled; otherwise they keep the
        // values they had before the call.
        if (properties.isSigningEnabled()) {
            if (isPropertySet("signature.appearanceId")) {
                // Integer.parseInt throws NumberFormatException for text such as "2a", which ends
                // loadSettings part way with the earlier fields already updated.
                appearanceId = Integer.parseInt(getProperty("signature.appearanceId"));
            }

            if (isPropertySet("signature.certificationLevel")) {
                // valueOf needs the exact constant name, as written by name() in saveSettings; any
                // other text throws IllegalArgumentException.
                certificationLevel = CertificationLevelEnum.valueOf(getProperty("signature.certificationLevel"));
            }

            if (isPropertySet("signature.signPdfCommand")) {
                signPdfCommand = SignPdfCommandEnum.valueOf(getProperty("signature.signPdfCommand"));
            }

            if (isPropertySet("signature.tsaServerUrl")) {
                tsaServerUrl = getProperty("signature.tsaServerUrl");
            }

            if (isPropertySet("signature.tsaServerAccount")) {
                tsaServerAccount = getProperty("signature.tsaServerAccount");
            }

            if (isPropertySet("signature.tsaServerPassword")) {
                tsaServerPassword = getProperty("signature.tsaServerPassword");
            }

            if (isPropertySet("signature.tsaServerSavePassword")) {
                savePassword = getBooleanProperty("signature.tsaServerSavePassword");
            }

            if (isPropertySet("signature.tsaServerPolicyOid")) {
                tsaServerPolicyOid = getProperty("signature.tsaServerPolicyOid");
            }

            if (isPropertySet("signature.hashAlgorithm")) {
                String value = getProperty("signature.hashAlgorithm");
                hashAlgorithm = HashAlgorithmEnum.valueOf(value);
            }

            if (isPropertySet("signature.includeCrls")) {
                includeCrls = getBooleanProperty("signature.includeCrls");
            }

            if (isPropertySet("signature.includeOcspResponse")) {
                includeOcspResponse = getBooleanProperty("signature.includeOcspResponse");
            }

            if (isPropertySet("signature.proxyServerHost")) {
                proxyServerHost = getProperty("signature.proxyServerHost");
            }

            if (isPropertySet("signature.proxyServerPort")) {
                proxyServerPort = Integer.parseInt(getProperty("signature.proxyServerPort"));
            }
        }
    }

    /**
     * Saves settings.
     */
    public final void saveSettings() {
        // Written whether or not signing is enabled, matching how loadSettings reads them.
        properties.setValue("signature.reason", reason);
        properties.setValue("signature.location", location);
        properties.setValue("signature.contact", contact);

        if (properties.isSigningEnabled()) {
            properties.setValue("signature.appearanceId", Integer.toString(appearanceId));
            properties.setValue("signature.certificationLevel", certificationLevel.name());
            properties.setValue("signature.signPdfCommand", signPdfCommand.name());
            properties.setValue("signature.tsaServerUrl", tsaServerUrl);
            properties.setValue("signature.tsaServerAccount", tsaServerAccount);

            // With savePassword false the stored password is removed, so a later loadSettings
            // finds the key unset and keeps tsaServerPassword unchanged.
            if (savePassword) {
                properties.setValue("signature.tsaServerPassword", tsaServerPassword);
            }
            else {
                properties.removeValue("signature.tsaServerPassword");
            }

            properties.setValue("signature.tsaServerSavePassword", savePassword);
            properties.setValue("signature.tsaServerPolicyOid", tsaServerPolicyOid);
            properties.setValue("signature.hashAlgorithm", hashAlgorithm.name());
            properties.setValue("signature.includeCrls", includeCrls);
            properties.setValue("signature.includeOcspResponse", includeOcspResponse);
            properties.setValue("signature.proxyServerHost", proxyServerHost);
            // Stored as decimal text, which loadSettings reads back with Integer.parseInt.
            properties.setValue("signature.proxyServerPort", Integer.toString(proxyServerPort));
        }
    }

    private String getProperty(String name) {
        return properties.getValue(name);
    }

    private boolean getBooleanProperty(String name) {
        return properties.getBooleanValue(name);
    }

    /**
     * True only for text with a non-whitespace character; StringUtils.isBlank is true for null, ""
     * and whitespace.
     */
    private boolean isPropertySet(String name) {
        if (!StringUtils.isBlank(properties.getValue(name))) {
            return true;
        }
        return false;
    }
}
