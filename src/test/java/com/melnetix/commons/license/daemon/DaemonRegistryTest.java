/*
 * Checks the DaemonRegistry singleton: which periodic tasks startAll starts in file mode, that
 * stopAll stops all six, how the dynamic loading task runs registered listeners, and how
 * ExpiryTask treats its period. Two tasks have no getter, so task reads them from private fields
 * by reflection. The listeners record their names in ran, and destroy releases the provider after
 * every test.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.DynamicLoadingListener;
import com.melnetix.commons.license.LicenseProviderFacade;
import com.melnetix.commons.license.LicenseSDKProvider;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.core.AbstractLicense;
import com.melnetix.commons.license.core.TestSupport;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J8: the daemons.
 */
public class DaemonRegistryTest {

    private final DaemonRegistry registry = DaemonRegistry.getInstance();

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> ran = new ArrayList<String>();

    @After
    public void release() {
        LicenseProviderFacade.destroy();
    }

    private PeriodicTask task(String name) throws Exception {
        // The field names are looked up as strings, so renaming a field breaks these tests only
        // when they run.
        Field field = DaemonRegistry.class.getDeclaredField(name);
        field.setAccessible(true);
        return (PeriodicTask) field.get(registry);
    }

    private DynamicLoadingListener listener(final String key, final String name) {
        // The listener key decides replacement: a later listener with the same key takes the
        // earlier one's place.
        return new DynamicLoadingListener() {
            public String getListenerKey() {
                return key;
            }

            public void exec() {
                ran.add(name);
            }
        };
    }

    @Test
    public void startAllInFileModeAndStopAll() throws Exception {
        TestSupport.fileMode(TestSupport.license());
        registry.startAll();
        assertTrue(task("fixedPeriodTask").isRunning());
        assertTrue(registry.getDynamicTask().isRunning());
        assertTrue(task("connectionMonitor").isRunning());
        // startAll leaves the reload and service tasks stopped in file mode.
        assertFalse(registry.getReloadTask().isRunning());
        assertFalse(registry.getServiceTask().isRunning());

        // The three tasks startAll skipped are started by hand, so stopAll is checked against all
        // six.
        registry.getExpiryTask().start();
        registry.getServiceTask().start();
        registry.getReloadTask().start();
        registry.stopAll();
        assertFalse(registry.getExpiryTask().isRunning());
        assertFalse(task("connectionMonitor").isRunning());
        assertFalse(registry.getServiceTask().isRunning());
        assertFalse(task("fixedPeriodTask").isRunning());
        assertFalse(registry.getDynamicTask().isRunning());
        assertFalse(registry.getReloadTask().isRunning());
    }

    @Test
    public void dynamicLoadingRunsTheListenersOnlyWhenValidationPasses() {
        TongTechLicense license = TestSupport.license();
        AbstractLicense service = TestSupport.fileMode(license);
        TestSupport.RecordingHandler handler = new TestSupport.RecordingHandler();
        service.setHandler(handler);
        // "replaced" is registered under key "a" and then displaced by "first", so only two
        // listeners remain; their order isn't checked.
        LicenseSDKProvider.registerDynamicLoadingListener(listener("a", "replaced"));
        LicenseSDKProvider.registerDynamicLoadingListener(listener("a", "first"));
        LicenseSDKProvider.registerDynamicLoadingListener(listener("b", "second"));

        registry.getDynamicTask().doDynamicLoading();
        assertEquals(2, ran.size());
        assertTrue(ran.containsAll(Arrays.asList("first", "second")));

        // Version "9.9" no longer matches the product key's "7.0", so validation reports 503 and
        // no listener runs.
        license.setMelneTixVersion("9.9");
        registry.getDynamicTask().doDynamicLoading();
        assertEquals(2, ran.size());
        // The first pass reports 200 and the second 503, both through the handler set on the
        // service.
        assertEquals(Arrays.asList("success:200", "editionNoMatch:503"), handler.calls);
    }

    @Test
    public void aPeriodOfZeroIsIgnored() {
        ExpiryTask expiry = registry.getExpiryTask();
        // A period of zero is ignored, so the period stays at 900.
        expiry.setPeriod(0);
        assertEquals(Integer.valueOf(900), expiry.getPeriod());
        expiry.start();
        // Changing the period of a running task keeps it running.
        expiry.setPeriod(30);
        assertEquals(Integer.valueOf(30), expiry.getPeriod());
        assertTrue(expiry.isRunning());
    }
}
