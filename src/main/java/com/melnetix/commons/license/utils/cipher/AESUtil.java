/*
 * Encrypts a string to Base64 text and decrypts such text back, using AES with a key taken from
 * the MD5 digest of a password. Both public methods pass into one transform routine, which picks
 * how input is decoded and output encoded from the cipher mode. Any failure is logged and gives
 * null instead of an exception.
 */
package com.melnetix.commons.license.utils.cipher;

import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final Logger logger = Logger.getLogger(AESUtil.class.getName());

    public static String encrypt(String content, String password) {
        return transform(content, password, Cipher.ENCRYPT_MODE);
    }

    public static String decrypt(String content, String password) {
        return transform(content, password, Cipher.DECRYPT_MODE);
    }

    private static String transform(String content, String password, int mode) {
        byte[] byteContent = null;
        boolean isEncrypt = mode == Cipher.ENCRYPT_MODE;

        String result = null;
        try {
            // 将输入转为字节
            if (isEncrypt) {
                byteContent = content.getBytes("UTF-8");
            } else {
                byteContent = MultiJDKBase64Util.decode(content);
            }
            // 生成密钥
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // MD5 always gives 16 bytes, so the key is AES-128 whatever the password length, and
            // equal passwords always give equal keys.
            byte[] bytes = digest.digest(password.getBytes("UTF-8"));
            SecretKeySpec key = new SecretKeySpec(bytes, "AES");

            // 根据密钥，对内容进行加密或解密
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, key);
            byte[] byteResult = cipher.doFinal(byteContent);

            if (isEncrypt) {
                result = MultiJDKBase64Util.encode(byteResult);
            } else {
                result = new String(byteResult, "UTF-8");
            }
        } catch (Exception e) {
            // On any exception result stays null, and the password is masked as *** in the log.
            logger.log(Level.INFO, "deAes failed {data :" + content + "\tkey: ***" + "\tmode:" + mode
                    + "\tcontent" + byteContent + "},\tcase by:" + e.getMessage(), e);
        }
        // Also logs when decryption succeeds but gives an empty string.
        if (result == null || result.isEmpty()) {
            logger.log(Level.INFO, "deAes failed {data :" + content + "\tkey: ***" + "\tmode:" + mode
                    + "\tcontent" + byteContent + "}");
        }
        // Null means failure, so callers must check for it.
        return result;
    }

}
