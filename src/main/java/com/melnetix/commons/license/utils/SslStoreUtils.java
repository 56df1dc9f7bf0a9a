/*
 * Loads the key and trust stores named in a LicenseRemoteConfig.Ssl and turns them into SunX509
 * key and trust managers. Both creators read the store through openStoreStream, which resolves
 * classpath or file locations, and they close the stream after loading.
 */
package com.melnetix.commons.license.utils;

import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslStoreUtils {
	public static KeyManager[] createKeyManagers(LicenseRemoteConfig.Ssl ssl) throws IOException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
		if (ssl == null || StringUtils.isEmpty(ssl.getKeyStore())) {
			return null;
		}

		// A password that StringUtils reports as empty is replaced by "" in the passed config
		// itself. That value then opens both the store and its keys.
		if (StringUtils.isEmpty(ssl.getKeyStorePassword())) {
			ssl.setKeyStorePassword("");
		}

		KeyStore keyStore = KeyStore.getInstance(ssl.getKeyStoreType());
		InputStream inputStream = openStoreStream(ssl.getKeyStore());
		// The finally block closes the stream even when load throws.
		try {
			keyStore.load(inputStream, ssl.getKeyStorePassword().toCharArray());
		} finally {
			closeQuietly(inputStream);
		}

		KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
		factory.init(keyStore, ssl.getKeyStorePassword().toCharArray());
		return factory.getKeyManagers();
	}

	public static TrustManager[] createTrustManagers(LicenseRemoteConfig.Ssl ssl) throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		if (ssl == null || StringUtils.isEmpty(ssl.getTrustStore())) {
			return null;
		}

		if (StringUtils.isEmpty(ssl.getTrustStorePassword())) {
			ssl.setTrustStorePassword("");
		}

		KeyStore keyStore = KeyStore.getInstance(ssl.getTrustStoreType());
		InputStream inputStream = openStoreStream(ssl.getTrustStore());
		try {
			keyStore.load(inputStream, ssl.getTrustStorePassword().toCharArray());
		} finally {
			closeQuietly(inputStream);
		}

		// Trust managers need only the loaded certificates, so this factory takes no password.
		TrustManagerFactory factory = TrustManagerFactory.getInstance("SunX509");
		factory.init(keyStore);
		return factory.getTrustManagers();

	}

	public static InputStream openStoreStream(String storeLocation) throws FileNotFoundException {

		InputStream inputStream = null;

		// For "classpath:certs/ks.jks", the segment after the first colon, "certs/ks.jks", gets a
		// leading slash and is loaded as "/certs/ks.jks" from the classpath root. A path that
		// contains a backslash is used without that slash.
		if (StringUtils.startsWithIgnoreCase(storeLocation, "classpath")) {
			if (storeLocation.contains(":")) {
				String path = storeLocation.split(":")[1];
				if (!path.contains("\\")) {
					path = "/" + path;
				}
				inputStream = SslStoreUtils.class.getResourceAsStream(path);
			}
			// A classpath location with no colon, or whose resource is absent, throws
			// FileNotFoundException carrying the location.
			if (inputStream == null) {
				throw new FileNotFoundException(storeLocation);
			}
		} else {
			// Any other location is opened as a file path.
			inputStream = new FileInputStream(new File(storeLocation));
		}

		return inputStream;

	}

	private static void closeQuietly(InputStream inputStream) throws IOException {
		if (inputStream != null) {
			inputStream.close();
		}
	}
}
