package com.digisigner.core.service;

/**
 * Certification level of a document; from NO_CHANGES_ALLOWED on, the ordinal is OpenPDF's level.
 */
public enum CertificationLevelEnum {
    /**
     * Order matters: DocumentInfo indexes values() by OpenPDF's certification level number.
     */
    NOT_CERTIFIED, NO_CHANGES_ALLOWED, FORM_FILLING, FORM_FILLING_AND_ANNOTATIONS
}
