/*
 * Checks how system properties choose file or remote mode and which ones config0 requires.
 * LicenseConfigKeys reads the properties on every call, so tests set and clear them in place.
 * release clears the mode, path and server keys, while exit blanks the product key, so no test
 * inherits another's settings.
 */
package com.melnetix.commons.license;

import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.local.LocalLicenseService;
import com.melnetix.commons.license.utils.LicenseConfigKeys;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The settings that J1 and J9 start from.
 */
public class SettingsTest {

    @After
    public void release() {
        LicenseSDKProvider.exit();
        System.clearProperty(LicenseConfigKeys.licenseTypeKey);
        System.clearProperty(LicenseConfigKeys.licensePathKey);
        System.clearProperty(LicenseConfigKeys.licenseIpsKey);
    }

    @Test
    public void theSettingsChooseTheMode() {
        // With no type and no server list, neither mode reports true.
        assertFalse(LicenseConfigKeys.isFileLicense());
        assertFalse(LicenseConfigKeys.isRemoteLicense());
        // "FILE" here and "remote" below are matched regardless of case.
        System.setProperty(LicenseConfigKeys.licenseTypeKey, "FILE");
        assertTrue(LicenseConfigKeys.isFileLicense());
        System.setProperty(LicenseConfigKeys.licenseTypeKey, "remote");
        assertTrue(LicenseConfigKeys.isRemoteLicense());
        System.clearProperty(LicenseConfigKeys.licenseTypeKey);
        // With no type set, a server list alone selects remote mode.
        System.setProperty(LicenseConfigKeys.licenseIpsKey, "127.0.0.1:1");
        assertTrue(LicenseConfigKeys.isRemoteLicense());
    }

    @Test
    public void withNoModeSetTheProviderFallsBackToFileMode() {
        // With no type and no server list, config0 still builds a LocalLicenseService.
        System.setProperty(LicenseConfigKeys.productKeyKey, TestSupport.PRODUCT_KEY);
        LicenseProvider.getInstance().config0();
        assertTrue(LicenseProvider.getInstance().getLicenseService() instanceof LocalLicenseService);
    }

    @Test
    public void theProductKeyAndTheServersMustBeSet() {
        System.setProperty(LicenseConfigKeys.licenseTypeKey, "file");
        // File mode with no product key: config0 must refuse.
        assertMustBeSet(LicenseConfigKeys.productKeyKey);
        System.setProperty(LicenseConfigKeys.licenseTypeKey, "remote");
        System.setProperty(LicenseConfigKeys.productKeyKey, TestSupport.PRODUCT_KEY);
        // Remote mode with a product key but no server list: the message names the server key.
        assertMustBeSet(LicenseConfigKeys.licenseIpsKey);
    }

    private static void assertMustBeSet(String key) {
        try {
            LicenseProvider.getInstance().config0();
            fail();
        } catch (RuntimeException expected) {
            // The expected message has two spaces after "License"; the match is exact.
            assertEquals("License  SDK system#properties " + key + " must be set", expected.getMessage());
        }
    }

    @Test
    public void theLicensePathHasADefaultAndTheLicenceIdComesFromThePublicKey() {
        // An unset path resolves to the default "/tongLic".
        assertEquals("/tongLic", LicenseConfigKeys.resolveProperty(LicenseConfigKeys.licensePathKey));
        System.setProperty(LicenseConfigKeys.licensePathKey, "/lic");
        assertEquals("/lic", LicenseConfigKeys.resolveProperty(LicenseConfigKeys.licensePathKey));

        LicenseRemoteConfig config = (LicenseRemoteConfig) LicenseProviderFacade.genConfig(null, "7.0", "a:1,b:2", "E", "key");
        // The licence id is the absolute value of the public key string's hashCode, in decimal.
        assertEquals(String.valueOf(Math.abs("key".hashCode())), config.getLicenseId());
        // generatorProductKey joins name, version and edition with underscores; the name is
        // "MelneTix" even though no product key was given.
        assertEquals("MelneTix_7.0_E", config.generatorProductKey());
    }
}
