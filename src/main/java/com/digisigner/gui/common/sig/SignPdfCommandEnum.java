package com.digisigner.gui.common.sig;

/**
 * What the Sign PDF command does.
 */
public enum SignPdfCommandEnum {
    /**
     * The only command this enum offers.
     */
    SIGN
}
