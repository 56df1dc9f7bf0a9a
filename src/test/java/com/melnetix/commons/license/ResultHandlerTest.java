/*
 * Checks how result codes reach the hooks of a LicenseResultHandler and what DefaultHandler does
 * with them. RecordingHandler maps each code to one hook and records it. DefaultHandler is driven
 * against a file-mode provider to see it start, reschedule and stop the ExpiryTask, and in a child
 * JVM through main to see which codes end the process when its third argument is true.
 */
package com.melnetix.commons.license;

import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.core.TestSupport.RecordingHandler;
import com.melnetix.commons.license.core.TestSupport.Run;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.daemon.ExpiryTask;
import com.melnetix.commons.license.daemon.DaemonRegistry;

import org.junit.After;
import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J6: react to a result.
 */
public class ResultHandlerTest {

    /** Hands a code to the default handler in a child JVM. */
    public static void main(String[] args) {
        // The third argument true asks for the process to end on a fatal code; "still running"
        // appears only if it doesn't.
        new DefaultHandler().handler(Integer.parseInt(args[0]), "the reason", true);
        System.out.println("still running");
    }

    @After
    public void release() {
        LicenseProviderFacade.destroy();
    }

    @Test
    public void eachCodeReachesItsHook() {
        RecordingHandler handler = new RecordingHandler();
        // Each code is sent once, and the recorded list must match exactly, so a code that reaches
        // two hooks or none fails the test.
        for (int code : new int[] {400, 518, 200, 201, 202, 500, 511, 503}) {
            handler.handler(code, "", false);
        }
        assertEquals(Arrays.asList("networkException:400", "invalidPublicConfig:518", "success:200", "nearExpired:201",
            "expiredLessBufDay:202", "licenseExpired:500", "instanceMoreThanLimit:511", "editionNoMatch:503"), handler.calls);
    }

    @Test
    public void defaultHandlerSchedulesAndStopsTheExpiryWarnings() {
        TongTechLicense license = TestSupport.license();
        // An end date three days away puts the licence near expiry.
        license.setEndDate(LocalDate.now().plusDays(3).toString());
        TestSupport.fileMode(license);
        ExpiryTask expiry = DaemonRegistry.getInstance().getExpiryTask();

        // 201 starts the warnings with a period of 86400, 202 reschedules the running task to 900,
        // and 200 stops it.
        new DefaultHandler().handler(201, "", false);
        assertTrue(expiry.isRunning());
        assertEquals(Integer.valueOf(86400), expiry.getPeriod());
        new DefaultHandler().handler(202, "", false);
        assertTrue(expiry.isRunning());
        assertEquals(Integer.valueOf(900), expiry.getPeriod());
        new DefaultHandler().handler(200, "", false);
        assertFalse(expiry.isRunning());
    }

    @Test
    public void aFatalCodeEndsTheProcessOnlyWhenAskedTo() throws Exception {
        // With false, even fatal code 400 returns and leaves this JVM running.
        new DefaultHandler().handler(400, "", false);

        Run expired = TestSupport.runJava(ResultHandlerTest.class, "500");
        assertEquals(expired.output, 1, expired.status);
        assertTrue(expired.output, expired.output.contains("the license has expired"));
        assertFalse(expired.output, expired.output.contains("still running"));

        // 512 ends the process too, and its output carries the reason handed to the handler.
        Run notFound = TestSupport.runJava(ResultHandlerTest.class, "512");
        assertEquals(notFound.output, 1, notFound.status);
        assertTrue(notFound.output, notFound.output.contains("no license found"));
        assertTrue(notFound.output, notFound.output.contains("the reason"));
    }
}
