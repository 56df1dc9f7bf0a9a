/*
 * Decrypts Base64 text with the RSACipher helper, using the public key that LicenseDecryptor
 * loads. It then cuts the plaintext at its first zero byte and decodes the rest with the charset.
 */
package com.melnetix.commons.license.decoer;

import com.melnetix.commons.cipher.helper.RSACipher;
import com.melnetix.commons.license.utils.cipher.MultiJDKBase64Util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

class RsaDecryptor {
  private final String charset;
  private final int keySize;
  
  RsaDecryptor(int keySize, String charset) {
    // Fixed at 1024 bits, which gives 128-byte blocks in decrypt.
    this.keySize = 1024;
    this.charset = charset;
  }
  
  final String decrypt(String textIn) throws UnsupportedEncodingException, NoSuchAlgorithmException,
      InvalidKeySpecException {
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(LicenseDecryptor.keyBytes));
    byte[] decoded = MultiJDKBase64Util.decode(textIn);
    int maxSize = keySize / 8;
    RSACipher cipher = new RSACipher();
    cipher.init((RSAPublicKey) publicKey, 2);
    decoded = doFinalBlocks(decoded, cipher, maxSize);
    
    // 截断到第一个零字节
    int index = 0;
    // Finds the first zero byte, so bytes 0x41 0x42 0x00 0x43 decode to "AB". With no zero byte,
    // index reaches the length and every byte is kept; a zero in the first position also keeps the
    // whole array.
    while (index < decoded.length) {
      if (decoded[index] == 0) break;
      index++;
    }

    byte[] copy = null;
    if (index > 0) {
      ByteArrayOutputStream copyStream = new ByteArrayOutputStream();
      for (int i = 0; i < index; i++) {
        copyStream.write(decoded[i]);
      }
      copy = copyStream.toByteArray();
    } else {
      copy = decoded;
    }

    return new String(copy, this.charset);
  }
  
  private static byte[] doFinalBlocks(byte[] msg, RSACipher cipher, int blockSize) {
    int inputLen = msg.length;
    int offset = 0;
    
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int i = 0;
    while (inputLen - offset > 0) {
      // Each call passes a full blockSize from the current offset, which steps through 0, 128 and
      // 256 for a 1024-bit key.
      byte[] cache = cipher.doFinal(msg, offset, blockSize);
      out.write(cache, 0, cache.length);
      i++;
      offset = i * blockSize;
    }
    return out.toByteArray();
  }
}
