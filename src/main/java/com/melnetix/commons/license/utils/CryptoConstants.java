package com.melnetix.commons.license.utils;

/**
 * Keys shared by the SDK's ciphers. The vendor's key is not in the sources; this placeholder is the
 * one HardWareIdTools already uses.
 */
public class CryptoConstants {

    public static final String aesKey = "AES_KEY_PLACEHOLDER";
}
