/*
 * Builds RSA encryption ciphers from Base64 public keys and uses them to encrypt strings into
 * Base64 text.
 */
package com.melnetix.commons.license.utils;

import com.melnetix.commons.license.utils.cipher.MultiJDKBase64Util;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Logger;

import javax.crypto.Cipher;

public class RsaCipherUtils {
	private static final Logger logger = Logger.getLogger(RsaCipherUtils.class.getName());

	/**
	 * Expects a Base64, X.509-encoded RSA public key. Any failure, including an unknown algorithm
	 * or a bad format, is rethrown as an InvalidKeyException that names the publicKey setting and
	 * drops the original cause.
	 */
	public static Cipher createPublicKeyCipher(String publicKey) throws InvalidKeyException {
		try {
			byte[] dataBytes = MultiJDKBase64Util.decode(publicKey);
			X509EncodedKeySpec spec = new X509EncodedKeySpec(dataBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey rsaPubKey = keyFactory.generatePublic(spec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, rsaPubKey);
			return cipher;
		} catch (Exception e) {
			throw new InvalidKeyException("publicKey" + " is invalidKey,please check [" + LicenseConfigKeys.publicKeyKey + "] !");
		}
	}

	public static String encryptWithCipher(String str, Cipher cipher) throws InvalidKeyException {
		try {
			// With PKCS#1 padding, one call encrypts at most the key size in bytes minus 11, for
			// example 245 UTF-8 bytes for a 2048-bit key.
			byte[] b = cipher.doFinal(str.getBytes("UTF-8"));
			return MultiJDKBase64Util.encode(b);
		} catch (Exception e) {
			throw new InvalidKeyException("publicKey" + " is invalidKey,please check [" + LicenseConfigKeys.publicKeyKey + "] !");
		}
	}
}
