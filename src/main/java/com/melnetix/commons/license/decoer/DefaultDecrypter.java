package com.melnetix.commons.license.decoer;

/**
 * The chain that decodes license text: the license decryptor, reading UTF-8.
 */
public class DefaultDecrypter extends ConvertorChain {

  public DefaultDecrypter() {
    addConvertor(new LicenseDecryptor("UTF-8"));
  }
}
