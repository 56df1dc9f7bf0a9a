package com.melnetix.commons.license.utils.cipher;

import java.util.Base64;

/**
 * Base64 on the JDK; decoding takes wrapped (MIME) text too.
 */
public class MultiJDKBase64Util {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
