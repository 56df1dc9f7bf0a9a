/*
 * Checks the thread cap taken from the licence set in file mode: only when the project marks a
 * trial does isLimitThreadsByLicense report true and getLimitThreadsByLicense return the smaller
 * of the request and the licence's allowance.
 */
package com.melnetix.commons.license;

import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.core.TestSupport;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J15: the thread limit of a trial licence.
 */
public class ThreadLimitTest {

    @After
    public void release() {
        LicenseProviderFacade.destroy();
    }

    @Test
    public void aTestProjectIsCappedAtItsAllowance() {
        TongTechLicense license = TestSupport.license();
        // The spaces around " Test " show the project name is trimmed before it is compared.
        license.setProjectName(" Test ");
        license.setTestAllowedThreads(10);
        TestSupport.fileMode(license);

        assertTrue(LicenseProviderFacade.isLimitThreadsByLicense());
        // A request of 50 is cut to the allowance of 10; a request of 5 is already under it and
        // comes back unchanged.
        assertEquals(10, LicenseProviderFacade.getLimitThreadsByLicense(50));
        assertEquals(5, LicenseProviderFacade.getLimitThreadsByLicense(5));
    }

    @Test
    public void anotherProjectIsNotCapped() {
        TongTechLicense license = TestSupport.license();
        license.setTestAllowedThreads(10);
        TestSupport.fileMode(license);

        // The default project "prod" is not a trial, so the allowance of 10 is ignored and 50
        // comes back unchanged.
        assertFalse(LicenseProviderFacade.isLimitThreadsByLicense());
        assertEquals(50, LicenseProviderFacade.getLimitThreadsByLicense(50));
    }
}
