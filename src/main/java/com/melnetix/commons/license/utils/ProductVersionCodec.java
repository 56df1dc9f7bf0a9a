package com.melnetix.commons.license.utils;

import com.melnetix.commons.license.utils.cipher.AESUtil;
import com.melnetix.commons.utils.StringUtils;

/**
 * The product key carried by the productKey setting: name_version[_edition], AES-encrypted.
 */
public class ProductVersionCodec {

    /**
     * @param productVersion name_version, e.g. MelneTix_7.0
     * @param edition        appended as _edition when not empty
     * @return the product key
     */
    public static String encrypt(String productVersion, String edition) {
        String plain = StringUtils.isEmpty(edition) ? productVersion : productVersion + "_" + edition;
        return AESUtil.encrypt(plain, CryptoConstants.aesKey);
    }

    /**
     * @param productKey the product key
     * @param edition    appended as _edition when not empty and the key holds no edition of its own
     * @return name_version[_edition], or null when the key can't be decrypted
     */
    public static String decrypt(String productKey, String edition) {
        String decoded = AESUtil.decrypt(productKey, CryptoConstants.aesKey);
        if (decoded != null && decoded.split("_").length < 3 && StringUtils.isNotEmpty(edition)) {
            decoded = decoded + "_" + edition;
        }
        return decoded;
    }
}
