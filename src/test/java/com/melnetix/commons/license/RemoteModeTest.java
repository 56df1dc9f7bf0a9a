/*
 * Checks remote mode chosen by system properties. The fatal case runs main in a child JVM against
 * a StandIn server process on a free local port, passing its address, public key and product key
 * as -D options. The other tests run in this JVM, either with a recording handler and no server or
 * by calling configureRemote directly. exit runs after every test so each one starts from a new
 * provider.
 */
package com.melnetix.commons.license;

import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.core.TestSupport.RecordingHandler;
import com.melnetix.commons.license.core.TestSupport.Run;
import com.melnetix.commons.license.core.TestSupport.StandIn;
import com.melnetix.commons.license.remote.RemoteLicenseService;
import com.melnetix.commons.license.utils.LicenseConfigKeys;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * J9: remote mode from settings. LICENSE_NOT_FOUND has no hook of its own: it always ends the
 * process, so that case runs in a child JVM.
 */
public class RemoteModeTest {

    /** The product's part in the child JVM. */
    public static void main(String[] args) {
        // RecordingHandler ends nothing, so if the child ends, it is the licence-not-found path
        // that ended it, not a hook.
        LicenseSDKProvider.registerLicenseValidListener(new RecordingHandler());
        LicenseSDKProvider.validate();
        System.out.println("validate returned");
    }

    @After
    public void release() {
        LicenseSDKProvider.exit();
    }

    @Test
    public void theStandInRefusesAndTheProcessEnds() throws Exception {
        // try-with-resources kills the StandIn process even when an assertion fails.
        try (StandIn standIn = new StandIn()) {
            Run run = TestSupport.runJava(RemoteModeTest.class,
                "-D" + LicenseConfigKeys.licenseIpsKey + "=" + standIn.address(),
                "-D" + LicenseConfigKeys.publicKeyKey + "=" + standIn.publicKey,
                "-D" + LicenseConfigKeys.productKeyKey + "=" + TestSupport.PRODUCT_KEY);
            assertEquals(run.output, 1, run.status);
            assertTrue(run.output, run.output.contains("no license found"));
            assertTrue(run.output, run.output.contains("grants none"));
            assertFalse(run.output, run.output.contains("validate returned"));
        }
    }

    @Test
    public void withNoServerTheHandlerGetsTimeOut() throws Exception {
        // freePort closes its socket before returning, so nothing listens on that port and the
        // connection fails.
        System.setProperty(LicenseConfigKeys.licenseIpsKey, "127.0.0.1:" + TestSupport.freePort());
        System.setProperty(LicenseConfigKeys.publicKeyKey, TestSupport.serverPublicKey());
        System.setProperty(LicenseConfigKeys.productKeyKey, TestSupport.PRODUCT_KEY);
        RecordingHandler handler = new RecordingHandler();
        LicenseSDKProvider.registerLicenseValidListener(handler);

        LicenseSDKProvider.validate();

        assertTrue(LicenseProvider.getInstance().getLicenseService() instanceof RemoteLicenseService);
        // The failed connection reaches the handler as code 400 through doNetworkException, and
        // validate returns instead of ending the process.
        assertEquals("networkException:400", handler.calls.get(0));
    }

    @Test
    public void aBadPublicKeyIsRefused() {
        // Arguments: no product key, version "7.0", the server list, the edition, then a public
        // key that is not a valid Base64 key.
        LicenseRemoteConfig config = (LicenseRemoteConfig) LicenseProviderFacade.genConfig(null, "7.0", "127.0.0.1:1", "Standard", "not a key");
        try {
            new RemoteLicenseService().configureRemote(config);
            fail();
        } catch (RuntimeException expected) {
            // Only the message prefix is checked, so any text after it may change.
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("License Client public key [not a key] error"));
        }
    }
}
