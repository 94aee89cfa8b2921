package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.lowagie.text.pdf.PdfReader;

/**
 * What the signing needs to know of a document.
 */
final class DocumentInfo {
    private final CertificationLevelEnum certificationLevel;
    private final boolean certificationAllowed;

    /**
     * For example, OpenPDF level 2 maps to FORM_FILLING.
     */
    DocumentInfo(PdfReader reader) {
        // OpenPDF answers -1 or 0 for a document that is not certified.
        certificationLevel = CertificationLevelEnum.values()[Math.max(reader.getCertificationLevel(), 0)];
        // Any signed field, visible or not, rules out certifying.
        certificationAllowed = reader.getAcroFields().getSignedFieldNames().isEmpty();
    }

    CertificationLevelEnum getCertificationLevel() {
        return certificationLevel;
    }

    /** True while the document has no signature: only the first one can certify it. */
    boolean isCertificationAllowed() {
        return certificationAllowed;
    }

    /** False: only a licence ends demo mode. */
    boolean isDemoModeDisabled() {
        return false;
    }
}
