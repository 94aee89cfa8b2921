/*
 * Signs the viewer's PDF into a new file beside it, named after the source with -signed.pdf, then
 * opens that file in the viewer, or reports the error, through invokeLater. Optional CRLs and an
 * OCSP response are fetched first, so their sizes can be added to the space reserved for the
 * signature. The document is then stamped in append mode, and the bytes outside the reserved
 * Contents entry are hashed. A detached PKCS#7 signature is built from the key and chain and
 * written, padded, into that reserved space.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.OcspClientBouncyCastle;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.CRL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * Signs the viewer's document into NAME-signed.pdf beside it, then shows the signed file.
 */
final class SigningTaskRunnable implements Runnable {
    private final PdfViewer viewer;
    private final SigningParams params;
    private final boolean visible;

    SigningTaskRunnable(PdfViewer viewer, SigningParams params, boolean visible) {
        this.viewer = viewer;
        this.params = params;
        this.visible = visible;
    }

    @Override
    public void run() {
        File file = viewer.getFile().getAbsoluteFile();
        // The regex strips a trailing .pdf in any letter case, so Report.PDF gives
        // Report-signed.pdf, while a name without that suffix is kept whole, e.g. notes gives
        // notes-signed.pdf.
        File signed = new File(file.getParentFile(), file.getName().replaceFirst("(?i)\\.pdf$", "") + "-signed.pdf");
        try {
            sign(file, signed);
            SwingUtilities.invokeLater(() -> viewer.open(signed));
        } catch (Exception e) {
            // Any exception from sign, such as a network, key or PDF failure, is shown through
            // ErrorReporter on the event thread.
            SwingUtilities.invokeLater(() -> ErrorReporter.report(e, viewer.getViewerFrame(), true,
                    "digiSigner.dialog.signPdf.signError.msg", new String[0]));
        }
    }

    private void sign(File file, File signed) throws Exception {
        SignatureSettings settings = params.settings;
        // The first chain entry is taken as the signer's certificate. The chain must be non-empty
        // and hold an X509Certificate there, or this line throws.
        X509Certificate certificate = (X509Certificate) params.certificateChain[0];
        // An empty host means direct connections; otherwise CRL and OCSP requests go through an
        // HTTP proxy at the given host and port.
        Proxy proxy = settings.proxyServerHost.isEmpty() ? Proxy.NO_PROXY
                : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.proxyServerHost, settings.proxyServerPort));
        // size is the number of bytes reserved for the encoded signature: 8192 plus the length of
        // each included CRL and of the OCSP response. For example, one 1500-byte CRL and a
        // 2000-byte response give 11692.
        int size = 8192;
        CRL[] crls = null;
        if (settings.includeCrls) {
            crls = loadCrls(certificate, proxy);
            for (CRL crl : crls) {
                size += ((X509CRL) crl).getEncoded().length;
            }
        }
        byte[] ocsp = null;
        String ocspUrl = settings.includeOcspResponse ? PdfPKCS7.getOCSPURL(certificate) : null;
        // OCSP needs the issuer certificate, so a chain of one certificate skips it even when the
        // setting asks for it.
        if (ocspUrl != null && params.certificateChain.length > 1) {
            OcspClientBouncyCastle ocspClient = new OcspClientBouncyCastle(certificate,
                    (X509Certificate) params.certificateChain[1], ocspUrl);
            ocspClient.setProxy(proxy);
            ocsp = ocspClient.getEncoded();
            size += ocsp.length;
        }
        // Turns the enum name into a JCA digest name, e.g. SHA256 becomes SHA-256.
        String hashAlgorithm = settings.hashAlgorithm.name().replace("SHA", "SHA-");
        Calendar signDate = Calendar.getInstance();
        PdfReader reader = new PdfReader(file.getPath());
        try (OutputStream out = Files.newOutputStream(signed.toPath())) {
            // '\0' keeps the source's PDF version, and true writes an incremental update after the
            // original bytes rather than rewriting the file.
            PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            // No private key is passed here; the signature bytes are computed below with PdfPKCS7.
            appearance.setCrypto(null, params.certificateChain, crls, null);
            appearance.setReason(settings.reason);
            appearance.setLocation(settings.location);
            appearance.setContact(settings.contact);
            appearance.setSignDate(signDate);
            // The enum's ordinal is passed as the level, so the order of its constants must match
            // the library's certification level numbers.
            if (settings.certificationLevel != CertificationLevelEnum.NOT_CERTIFIED) {
                appearance.setCertificationLevel(settings.certificationLevel.ordinal());
            }
            // Only a visible signature gets a location: FIELD_NAME signs an existing field and
            // FIELD_RECTANGLE creates one. Every other case leaves the signature without a visible
            // field.
            if (visible && params.mode == DialogMode.FIELD_NAME) {
                appearance.setVisibleSignature(params.fieldName);
            } else if (visible && params.mode == DialogMode.FIELD_RECTANGLE) {
                Rectangle2D.Float r = params.fieldRectangle;
                // Converts x, y, width and height into corner coordinates, e.g. 10, 20, 100, 50
                // gives the box from 10,20 to 110,70.
                appearance.setVisibleSignature(new Rectangle(r.x, r.y, r.x + r.width, r.y + r.height),
                        params.pageNumber, null);
            }
            appearance.setRender(params.certificateInfo.renderMode);
            // The demo note is drawn at 20,20 on params.pageNumber, so that page must exist in the
            // document.
            if (params.demoMode) {
                ColumnText.showTextAligned(stamper.getOverContent(params.pageNumber), Element.ALIGN_LEFT,
                        new Phrase(Messages.get("digiSigner.signature.demoNote")), 20, 20, 0);
            }
            appearance.setCryptoDictionary(new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED));
            // Contents is written as hex, so the reservation needs two characters per byte plus
            // two for the angle brackets. For example, 8192 bytes need 16386.
            appearance.preClose(Map.of(PdfName.CONTENTS, size * 2 + 2));
            PdfPKCS7 pkcs7 = new PdfPKCS7(params.privateKey, params.certificateChain, crls, hashAlgorithm,
                    params.provider, false);
            // The digest covers exactly the byte ranges outside the reserved Contents, read from
            // the prepared stream.
            byte[] hash = MessageDigest.getInstance(hashAlgorithm).digest(appearance.getRangeStream().readAllBytes());
            // The signing time and OCSP response enter the signed attributes. The same values go
            // to getEncodedPKCS7 so the encoded attributes match the ones that were signed.
            byte[] attributes = pkcs7.getAuthenticatedAttributeBytes(hash, signDate, ocsp);
            pkcs7.update(attributes, 0, attributes.length);
            byte[] contents = pkcs7.getEncodedPKCS7(hash, signDate, null, ocsp);
            PdfDictionary update = new PdfDictionary();
            // copyOf pads the encoded signature with zero bytes to exactly size bytes, matching
            // the space reserved in preClose.
            update.put(PdfName.CONTENTS, new PdfString(Arrays.copyOf(contents, size)).setHexWriting(true));
            appearance.close(update);
        }
    }

    /** Downloads the CRLs that the certificate's CRL distribution points name. */
    private static CRL[] loadCrls(X509Certificate certificate, Proxy proxy) throws Exception {
        List<CRL> crls = new ArrayList<>();
        // getExtensionValue returns the DER octet string wrapping the extension, which
        // parseExtensionValue unwraps. A certificate without this extension yields an empty array.
        byte[] extension = certificate.getExtensionValue(Extension.cRLDistributionPoints.getId());
        if (extension != null) {
            CRLDistPoint points = CRLDistPoint.getInstance(JcaX509ExtensionUtils.parseExtensionValue(extension));
            for (DistributionPoint point : points.getDistributionPoints()) {
                DistributionPointName name = point.getDistributionPoint();
                // Only full names are used; points with no name or with a name relative to the
                // issuer are skipped.
                if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
                    continue;
                }
                for (GeneralName generalName : GeneralNames.getInstance(name.getName()).getNames()) {
                    // Only URI names are fetched. Each is downloaded through the proxy and parsed
                    // as one X.509 CRL, and any failed download or parse aborts the whole signing.
                    if (generalName.getTagNo() == GeneralName.uniformResourceIdentifier) {
                        try (InputStream in = new URL(generalName.getName().toString()).openConnection(proxy)
                                .getInputStream()) {
                            crls.add(CertificateFactory.getInstance("X.509").generateCRL(in));
                        }
                    }
                }
            }
        }
        return crls.toArray(new CRL[0]);
    }
}
