/*
 * Decrypts Base64 text block by block with the JDK RSA Cipher, using the public key that
 * LicenseDecryptor loads, and decodes the joined plaintext with the configured charset. Callers
 * reach it through the three-argument constructor, which passes 1024 on as the key size.
 */
package com.melnetix.commons.license.decoer;

import com.melnetix.commons.license.utils.cipher.MultiJDKBase64Util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

final class JdkRsaDecryptor {
  private final int keySize;
  private final String charset;
  
  private JdkRsaDecryptor(int keySize, String charset) {
    this.keySize = keySize;
    this.charset = charset;
  }
  
  final String decrypt(String textIn) throws UnsupportedEncodingException, InvalidKeyException,
      NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException {
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(LicenseDecryptor.keyBytes));
    Cipher cipher = Cipher.getInstance("RSA");
    // Mode 2 is Cipher.DECRYPT_MODE.
    cipher.init(2, publicKey);
    byte[] msg = MultiJDKBase64Util.decode(textIn);

    // With a 1024-bit key each ciphertext block is 128 bytes. A 300-byte input gives blocks at
    // offsets 0, 128 and 256, and the last block is 44 bytes long.
    int blockSize = keySize / 8;
    int inputLen = msg.length;
    int offset = 0;
    
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int i = 0;
    int len;
    while ((len = inputLen - offset) > 0) {
      byte[] cache;
      if (len > blockSize) {
        cache = cipher.doFinal(msg, offset, blockSize);
      } else {
        cache = cipher.doFinal(msg, offset, len);
      }
      out.write(cache, 0, cache.length);
      i++;
      offset = i * blockSize;
    }
    return new String(out.toByteArray(), this.charset);
  }

  /**
   * The marker byte only selects this overload.
   */
  JdkRsaDecryptor(int keySize, String charset, byte marker) {
    this(1024, charset);
  }
}
