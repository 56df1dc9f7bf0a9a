/*
 * Checks configuring the provider in code: genConfig builds a LicenseConfig from a product key and
 * a file path, and config on the LicenseProvider singleton picks the service and decodes the key
 * into name, version and edition on that same config object. The provider keeps its first
 * configuration until destroy, so every test releases it afterwards.
 */
package com.melnetix.commons.license;

import com.melnetix.commons.license.bean.cfg.LicenseConfig;
import com.melnetix.commons.license.core.AbstractLicense;
import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.local.LocalLicenseService;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * J2: configure by code. The config step builds the service; its init would load the licence
 * file, which no file passes (that part is J1's).
 */
public class ConfigureByCodeTest {

    @After
    public void release() {
        // Without destroy the singleton would keep this test's service, and the next test's config
        // call would be ignored, as the second test shows.
        LicenseProviderFacade.destroy();
    }

    @Test
    public void aFileConfigBuildsALocalServiceWithTheDecodedProduct() {
        // The key is made with a null edition, so the edition comes from genConfig's third
        // argument, "Light".
        String key = LicenseProviderFacade.encryptProductVersion("MelneTix_7.0", null);
        LicenseConfig config = LicenseProviderFacade.genConfig(key, "license.dat", "Light", "Other");
        LicenseProvider.getInstance().config(config);

        assertTrue(LicenseProvider.getInstance().getLicenseService() instanceof LocalLicenseService);
        assertEquals("MelneTix", config.getMelneTixName());
        assertEquals("7.0", config.getProductVersion());
        assertEquals("Light", config.getMelnetixEdition());
        // In file mode the licence id is a fixed message, not an id.
        assertEquals("only support for remote mode.", LicenseProvider.getInstance().getLicenseId());
    }

    @Test
    public void aSecondConfigIsIgnoredUntilDestroy() {
        LicenseProvider.getInstance().config(LicenseProviderFacade.genConfig(TestSupport.PRODUCT_KEY, "a.dat", null, null));
        AbstractLicense first = LicenseProvider.getInstance().getLicenseService();

        LicenseConfig second = LicenseProviderFacade.genConfig(TestSupport.PRODUCT_KEY, "b.dat", null, null);
        LicenseProvider.getInstance().config(second);
        assertSame(first, LicenseProvider.getInstance().getLicenseService());
        // The ignored call leaves the raw key as the product version, which shows config never
        // decoded it.
        assertEquals("not decoded: ignored", TestSupport.PRODUCT_KEY, second.getProductVersion());

        LicenseProviderFacade.destroy();
        // After destroy the same config object is accepted and decoded in place, so its version
        // becomes "7.0".
        LicenseProvider.getInstance().config(second);
        assertNotSame(first, LicenseProvider.getInstance().getLicenseService());
        assertEquals("7.0", second.getProductVersion());
    }
}
