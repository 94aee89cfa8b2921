package unnamed;

import com.lowagie.text.pdf.PdfPKCS7;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;

/**
 * What the dialog shows of a certificate, and how a visible signature made with it is drawn.
 */
class CertificateInfo {
    final X509Certificate certificate;

    /** OpenPDF's render mode of a visible signature: 0 description, 1 name and description. */
    int renderMode;

    /**
     * certificate may be null, as in EmptyCertificateInfo; then getErrorMessage and toString
     * throw.
     */
    CertificateInfo(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /** A message when the certificate is expired or not yet valid, else null. */
    String getErrorMessage() {
        try {
            // Checks against the current date and time.
            certificate.checkValidity();
            return null;
        } catch (CertificateExpiredException e) {
            return Messages.get("digiSigner.dialog.signPdf.certExpiredError.msg");
        } catch (CertificateNotYetValidException e) {
            return Messages.get("digiSigner.dialog.signPdf.certNotYetValidError.msg");
        }
    }

    /** The line shown for the certificate: subject, issuer and expiry. */
    @Override
    public String toString() {
        // Arguments: {0} subject CN, {1} issuer CN, {2} expiry date.
        return MessageFormat.format(Messages.get("digiSigner.certificate.line"),
                PdfPKCS7.getSubjectFields(certificate).getField("CN"),
                PdfPKCS7.getIssuerFields(certificate).getField("CN"), certificate.getNotAfter());
    }
}
