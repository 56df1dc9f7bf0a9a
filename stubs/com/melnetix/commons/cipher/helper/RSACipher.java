package com.melnetix.commons.cipher.helper;

import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * Stand-in for the commons utilities library: thin wrapper over the JDK's
 * "RSA/ECB/PKCS1Padding" cipher. Checked failures come back as IllegalStateException.
 */
public class RSACipher {

    private Cipher cipher;

    public RSACipher() {
    }

    /** Sets up the cipher with the key; mode is a Cipher mode, e.g. Cipher.DECRYPT_MODE (2). */
    public void init(RSAPublicKey key, int mode) {
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot initialize the RSA cipher", e);
        }
    }

    /** Encrypts or decrypts len bytes of in, starting at off. */
    public byte[] doFinal(byte[] in, int off, int len) {
        try {
            return cipher.doFinal(in, off, len);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RSA operation failed", e);
        }
    }
}
