/*
 * Checks the local licence service with a file config and a recording handler, both set before
 * each test. validate reports each pipeline result to the handler. isValid is true only when a
 * newly loaded licence differs from the one held; a loader put in by reflection supplies those
 * licences. setConfig refuses a config that names a server.
 */
package com.melnetix.commons.license.local;

import com.melnetix.commons.license.LicenseProvider;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.cfg.LicenseFileConfig;
import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.core.TestSupport.RecordingHandler;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * J7: the local licence service, with a licence set behind the check.
 */
public class LocalLicenseServiceTest {

    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh service and an
     * empty handler record.
     */
    private final LocalLicenseService service = new LocalLicenseService();
    private final RecordingHandler handler = new RecordingHandler();

    @Before
    public void configure() {
        service.setConfig(new LicenseFileConfig.Builder().productVersion("7.0").melnetixEdition("Standard").filePath("license.dat").build());
        service.setHandler(handler);
    }

    @Test
    public void validateNotifiesTheHandlerWithThePipelinesCode() {
        TongTechLicense license = TestSupport.license();
        // An end date three days ahead is inside the near-expiry window, so validate still passes
        // but the handler records nearExpired with 201.
        license.setEndDate(LocalDate.now().plusDays(3).toString());
        TestSupport.setLicense(service, license);
        assertTrue(service.validate(false));

        // A version that does not match the config's 7.0 makes validate fail. The handler then
        // holds one entry per validate call, in call order.
        license.setMelneTixVersion("9.9");
        assertFalse(service.validate(false));
        assertEquals(Arrays.asList("nearExpired:201", "editionNoMatch:503"), handler.calls);
    }

    /** Hands out a licence in place of a decoded licence file. */
    private static class Loader extends LicenseFileLoader {
        TongTechLicense next;

        @Override
        public TongTechLicense loadLicense(String filePath) {
            return next;
        }
    }

    @Test
    public void isValidReportsAChangedLicenceOnce() throws Exception {
        Loader loader = new Loader();
        // The private fileLoader field is replaced through reflection, so isValid reads whatever
        // next holds instead of decoding a file.
        Field field = LocalLicenseService.class.getDeclaredField("fileLoader");
        field.setAccessible(true);
        field.set(service, loader);

        loader.next = TestSupport.license();
        // The first load counts as a change. Loading the same object again does not, so the second
        // call is false.
        assertTrue(service.isValid());
        assertFalse(service.isValid());
        loader.next = TestSupport.license();
        assertFalse("an equal licence is no change", service.isValid());
        // A new end date makes the loaded licence unequal to the held one, so it counts as a
        // change and replaces it.
        loader.next.setEndDate("2099-01-01");
        assertTrue(service.isValid());
        TongTechLicense held = service.getLicense();
        // A null load is not a change and leaves the held licence in place, which assertSame
        // checks by identity.
        loader.next = null;
        assertFalse(service.isValid());
        assertSame(held, service.getLicense());
    }

    @Test
    public void aRemoteConfigIsRefused() {
        try {
            // A server address in genConfig makes this a remote config, and setConfig rejects it
            // with a RuntimeException whose message starts with the config-check text.
            service.setConfig(LicenseProvider.genConfig(null, TestSupport.PRODUCT_KEY, "127.0.0.1:1", null, "key"));
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("please check your config params."));
        }
    }
}
