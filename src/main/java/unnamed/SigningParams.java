/*
 * Carries one signing's inputs as plain mutable fields with no checks: the key and chain, where
 * the signature goes (a field name, or a rectangle and page), the settings and the demo flag.
 */
package unnamed;

import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.awt.geom.Rectangle2D;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * What one signing needs.
 */
final class SigningParams {
    DialogMode mode;
    String provider;
    PrivateKey privateKey;
    Certificate[] certificateChain;
    UserKeyStoreTypeEnum keyStoreType;
    String fieldName;
    Rectangle2D.Float fieldRectangle;
    int pageNumber;
    boolean demoMode;
    SignatureSettings settings;
    CertificateInfo certificateInfo;
    boolean useTimestamp;
}
