/*
 * Checks that LicenseSDKProvider.exit undoes what validation set up: it stops the daemons, blanks
 * the settings, drops the provider singleton so that getInstance builds a new one, and leaves no
 * licence info. The second test checks that asynchronous validation can start again after exit,
 * with each run's thread waited for before exit is called.
 */
package com.melnetix.commons.license;

import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.daemon.DaemonRegistry;
import com.melnetix.commons.license.local.LocalLicenseService;
import com.melnetix.commons.license.utils.LicenseConfigKeys;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J13: release.
 */
public class ReleaseTest {

    @Test
    public void exitStopsTheDaemonsClearsTheSettingsAndTheNextProviderIsFresh() {
        System.setProperty(LicenseConfigKeys.productKeyKey, TestSupport.PRODUCT_KEY);
        System.setProperty(LicenseConfigKeys.filePathKey, "license.dat");
        LicenseProvider provider = LicenseProvider.getInstance();
        // config0 reads the two properties set above and builds the service without loading the
        // file.
        provider.config0();
        assertTrue(provider.getLicenseService() instanceof LocalLicenseService);
        DaemonRegistry.getInstance().getExpiryTask().start();

        LicenseSDKProvider.exit();

        assertFalse(DaemonRegistry.getInstance().getExpiryTask().isRunning());
        // exit leaves the keys set to the empty string rather than removing them.
        assertEquals("", System.getProperty(LicenseConfigKeys.productKeyKey));
        assertEquals("", System.getProperty(LicenseConfigKeys.filePathKey));
        assertNotSame(provider, LicenseProvider.getInstance());
        assertNull(LicenseProviderFacade.getLicenseInfo());
    }

    @Test(timeout = 30000)
    public void asyncValidationRunsAgainAfterExit() throws Exception {
        // with no product key each run ends in its thread with "must be set"
        final List<Thread> ended = new CopyOnWriteArrayList<Thread>();
        // With no product key each asynchronous run ends its thread with an uncaught exception,
        // and this handler records that thread so the loop knows the run is over.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.add(thread));
        System.setProperty(LicenseConfigKeys.isSyncKey, "false");
        try {
            for (int run = 1; run <= 2; run++) {
                LicenseSDKProvider.validate();
                // Polls until the run-th thread is recorded; the 30-second test timeout ends the
                // wait if a run never fails.
                while (ended.size() < run) {
                    Thread.sleep(10);
                }
                // Joining first makes sure the thread has fully ended before exit releases the
                // provider.
                ended.get(run - 1).join();
                LicenseSDKProvider.exit();
            }
        } finally {
            // Cleared so later tests in this JVM don't inherit asynchronous mode.
            System.clearProperty(LicenseConfigKeys.isSyncKey);
        }
    }
}
