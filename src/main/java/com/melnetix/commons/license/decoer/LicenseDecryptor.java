/*
 * Convertor that turns license file text into plaintext. It pulls the encrypted value from the
 * NEW_VERSION_LICENCE lines and RSA-decrypts it with a public key read once from the class-path
 * resource K in this package. Both decryptor helpers read that key through the static keyBytes
 * field.
 */
package com.melnetix.commons.license.decoer;

import com.melnetix.commons.cipher.convertor.Convertor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

/**
 * @description 许可证解密
 */
public class LicenseDecryptor implements Convertor {
  static byte[] keyBytes;
  private final String charset;
  private static boolean sunVm = false;
  
  static {
    String vm;
    // sunVm is true only when the JVM vendor property contains the checked marker, and it decides
    // whether the JDK cipher path is tried first.
    if ((vm = System.getProperty("java.vm.vendor")) != null) {
      sunVm = vm.contains("Sun ");
    }
    try {
      String sep = "/";
      String key = LicenseDecryptor.class.getPackage().getName();
      // Builds "/com/melnetix/commons/license/decoer/K" from the package name.
      key = sep + key.replace(".", sep) + sep + "K";
      InputStream keyStream = LicenseDecryptor.class.getResourceAsStream(key);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      copyStream(keyStream, baos);
      keyBytes = baos.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  public LicenseDecryptor(String charset) {
    this.charset = charset;
  }
  
  private String decryptWithRsa(String textIn) {
    RsaDecryptor rsaDecr = new RsaDecryptor(1024, charset);
    String result = null;
    try {
      result = rsaDecr.decrypt(textIn);
    } catch (Exception e) {
      // Any failure prints a stack trace and yields null.
      e.printStackTrace();
    }
    return result;
  }
  
  private static String extractValue(String textIn, String key) {
    String string = null;
    StringBuilder sb = new StringBuilder();
    BufferedReader reader = new BufferedReader(new StringReader(textIn));
    // kl skips past the key and its '=' sign.
    int kl = key.length() + 1;
    try {
      while ((string = reader.readLine()) != null) {
        // Every matching line is appended in order, so lines K=ab and K=cd give abcd, and no match
        // gives an empty string. NEW_VERSION_LICENCE_SUN lines do not match NEW_VERSION_LICENCE,
        // because the character after the key must be '='.
        if (string.startsWith(key + "=")) {
          sb.append(string.substring(kl));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return sb.toString();
  }
  
  private static void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[20 * 1024];
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }
  
  private String decryptValue(String textIn) {
    String newVersionSun = extractValue(textIn, "NEW_VERSION_LICENCE_SUN");
    String newVersionValue = extractValue(textIn, "NEW_VERSION_LICENCE");

    // Any Throwable from the JDK path falls back to the other decryptor on the plain value.
    if (sunVm && newVersionSun != null && newVersionSun.length() > 0) {
      try {
        return new JdkRsaDecryptor(1024, charset, (byte) 0).decrypt(newVersionSun);
      } catch (Throwable e) {
        return decryptWithRsa(newVersionValue);
      }
    }
    return decryptWithRsa(newVersionValue);
  }
  
  @Override
  public Object decrypt(Object indata) {
    return decryptValue((String) indata);
  }
  
  @Override
  public Object encrypt(Object indata) {
    return null;
  }
}
