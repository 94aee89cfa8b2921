package com.digisigner.gui.common.keystore;

/**
 * Types of the file key stores a user can add; each name is the type Java's KeyStore reads.
 */
public enum UserKeyStoreTypeEnum {
    /**
     * Renaming a constant breaks KeyStore.getInstance and the key store lines already saved.
     */
    PKCS12, JKS
}
