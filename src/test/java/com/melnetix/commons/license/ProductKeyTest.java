package com.melnetix.commons.license;

import com.melnetix.commons.license.bean.cfg.LicenseConfig;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * J3: a product key made by the facade comes back through the provider as name, version and edition.
 */
public class ProductKeyTest {

    private static void assertDecoded(LicenseConfig config, String name, String version, String edition) {
        assertEquals(name, config.getMelneTixName());
        assertEquals(version, config.getProductVersion());
        assertEquals(edition, config.getMelnetixEdition());
    }

    @Test
    public void keyCarriesNameVersionAndEdition() {
        String key = LicenseProviderFacade.encryptProductVersion("MelneTix_7.0", "Standard");
        assertNotEquals("MelneTix_7.0_Standard", key);
        LicenseProvider provider = LicenseProvider.getInstance();
        assertDecoded(provider.doDecryptProductVersion(key, null), "MelneTix", "7.0", "Standard");
        // the key's own edition wins over the one given to the decoder
        assertDecoded(provider.doDecryptProductVersion(key, "Light"), "MelneTix", "7.0", "Standard");
    }

    @Test
    public void editionGivenToTheDecoderCountsWhenTheKeyHasNone() {
        String key = LicenseProviderFacade.encryptProductVersion("MelneTix_7.0", "");
        LicenseProvider provider = LicenseProvider.getInstance();
        assertDecoded(provider.doDecryptProductVersion(key, null), "MelneTix", "7.0", "");
        assertDecoded(provider.doDecryptProductVersion(new LicenseConfig(key, "Light")), "MelneTix", "7.0", "Light");
    }
}
