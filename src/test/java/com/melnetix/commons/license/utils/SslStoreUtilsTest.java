/*
 * Tests how SslStoreUtils builds key and trust managers from a store config, and how
 * RsaCipherUtils builds a cipher from the server's public key. The stores are made at test time
 * with the JDK's keytool in a temporary folder. One is a PKCS12 key store with one RSA key pair,
 * and the other a trust store holding its exported certificate. The same files are loaded first by
 * path, then through the classpath: prefix after being copied into the test classes folder.
 */
package com.melnetix.commons.license.utils;

import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.core.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * J16: the key and trust managers of the TLS links, and the server's public key.
 */
public class SslStoreUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        // keytool is taken from the running JDK's java.home, so the test does not depend on PATH.
        // A non-zero exit fails the test.
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        assertEquals(0, process.waitFor());
    }

    /**
     * Both stores share one password and the PKCS12 type, which is what keytool writes below.
     */
    private static LicenseRemoteConfig.Ssl ssl(String keyStore, String trustStore, String password) {
        LicenseRemoteConfig.Ssl ssl = new LicenseRemoteConfig.Ssl();
        ssl.setKeyStore(keyStore);
        ssl.setKeyStorePassword(password);
        ssl.setKeyStoreType("PKCS12");
        ssl.setTrustStore(trustStore);
        ssl.setTrustStorePassword(password);
        ssl.setTrustStoreType("PKCS12");
        return ssl;
    }

    @Test
    public void storesLoadFromAFileAndFromTheClasspath() throws Exception {
        File keys = new File(folder.getRoot(), "keys.p12");
        File cert = new File(folder.getRoot(), "client.cer");
        File trust = new File(folder.getRoot(), "trust.p12");
        // The three keytool steps run in order because each reads the file the previous one wrote.
        // -noprompt lets the import finish without asking whether to trust the certificate.
        keytool("-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
            "-keypass", "secret", "-alias", "client", "-dname", "CN=client", "-keyalg", "RSA", "-keysize", "2048");
        keytool("-exportcert", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
            "-alias", "client", "-file", cert.getPath());
        keytool("-importcert", "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
            "-alias", "server", "-file", cert.getPath(), "-noprompt");

        LicenseRemoteConfig.Ssl fromFiles = ssl(keys.getPath(), trust.getPath(), "secret");
        KeyManager[] keyManagers = SslStoreUtils.createKeyManagers(fromFiles);
        TrustManager[] trustManagers = SslStoreUtils.createTrustManagers(fromFiles);
        assertTrue(keyManagers.length > 0);
        assertTrue(trustManagers.length > 0);

        // The root of the test classes is on the classpath, so copies placed there resolve under
        // classpath: names. REPLACE_EXISTING lets a rerun overwrite them.
        File classes = new File(SslStoreUtilsTest.class.getResource("/").toURI());
        Files.copy(keys.toPath(), new File(classes, "ssl-test-keys.p12").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(trust.toPath(), new File(classes, "ssl-test-trust.p12").toPath(), StandardCopyOption.REPLACE_EXISTING);
        LicenseRemoteConfig.Ssl fromClasspath = ssl("classpath:ssl-test-keys.p12", "classpath:ssl-test-trust.p12", "secret");
        assertTrue(SslStoreUtils.createKeyManagers(fromClasspath).length > 0);
        assertTrue(SslStoreUtils.createTrustManagers(fromClasspath).length > 0);

        try {
            SslStoreUtils.createKeyManagers(ssl(keys.getPath(), trust.getPath(), "wrong"));
            fail();
        } catch (IOException expected) {
            // a wrong password is refused
        }
        try {
            SslStoreUtils.createTrustManagers(ssl(keys.getPath(), "classpath:missing.p12", "secret"));
            fail();
        } catch (IOException expected) {
            // a store that is not on the classpath is refused
        }
        assertNull("no store, no managers", SslStoreUtils.createTrustManagers(null));
    }

    @Test
    public void onlyAnRsaPublicKeyMakesTheServerCipher() throws Exception {
        Cipher cipher = RsaCipherUtils.createPublicKeyCipher(TestSupport.serverPublicKey());
        // 344 is the Base64 length of 256 bytes: 86 groups of up to three bytes, at four
        // characters each.
        assertEquals(344, RsaCipherUtils.encryptWithCipher("{\"clientId\":\"c\"}", cipher).length());
        try {
            // Text that is not an RSA key fails with InvalidKeyException, and its message names
            // the public key config key so the setting to fix is clear.
            RsaCipherUtils.createPublicKeyCipher("bm90IGEga2V5");
            fail();
        } catch (InvalidKeyException expected) {
            assertTrue(expected.getMessage().contains(LicenseConfigKeys.publicKeyKey));
        }
    }
}
