package com.digisigner.core.service;

/**
 * Hash algorithm of a signature.
 */
public enum HashAlgorithmEnum {
    /**
     * Constant names are the standard digest names without the dash, e.g. SHA-256.
     */
    SHA1, SHA256, SHA384, SHA512
}
