/*
 * Checks the warning text that LicenseWarning.showWarning logs for each result code against the
 * sdk message bundle. warn() captures the log records by adding a handler to the class's
 * java.util.logging logger for one call, then returns the first message. assertShows checks that a
 * text contains each named bundle entry. The expiry texts take their end date from a licence that
 * TestSupport.fileMode puts in place, so destroy releases it after each test.
 */
package com.melnetix.commons.license.utils.warning;

import com.melnetix.commons.license.LicenseProviderFacade;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.utils.LicenseConfigKeys;

import org.junit.After;
import org.junit.Test;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertTrue;

/**
 * J17: warnings from the message bundle.
 */
public class LicenseWarningTest {

    private final ResourceBundle bundle = ResourceBundle.getBundle("com/melnetix/commons/license/utils/warning/sdk");

    @After
    public void release() {
        LicenseProviderFacade.destroy();
    }

    private static String warn(int code) {
        final List<String> logged = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = Logger.getLogger(LicenseWarning.class.getName());
        logger.addHandler(handler);
        try {
            LicenseWarning.showWarning(code);
        } finally {
            // The handler is removed in finally because loggers are shared by name. Without this,
            // later calls would keep adding to an unread list.
            logger.removeHandler(handler);
        }
        // Only the first record is returned, so each whole warning is expected in a single log
        // message.
        return logged.get(0);
    }

    private void assertShows(String text, String... keys) {
        for (String key : keys) {
            assertTrue(key + " in " + text, text.contains(bundle.getString(key)));
        }
    }

    @Test
    public void eachCodeShowsItsText() {
        String[][] codes = {
            {"400", "networkerror"}, {"500", "licenseexpired"}, {"512", "nofile"}, {"503", "editionnomatch"}};
        for (String[] code : codes) {
            String prefix = "sdk.valid." + code[1];
            assertShows(warn(Integer.parseInt(code[0])), "sdk.valid.description", "sdk.valid.action",
                prefix + ".title", prefix + ".description", prefix + ".action");
        }
        String publicKey = warn(518);
        assertShows(publicKey, "sdk.valid.invalidpublickey.title");
        // The public-key action is a pattern filled in with the config key name, so it is
        // formatted the same way before comparing.
        assertTrue(publicKey.contains(MessageFormat.format(bundle.getString("sdk.valid.invalidpublickey.action"), LicenseConfigKeys.publicKeyKey)));
    }

    @Test
    public void expiryWarningsFillInTheEndDateAndDays() {
        TongTechLicense license = TestSupport.license();
        String soon = LocalDate.now().plusDays(6).toString();
        license.setEndDate(soon);
        TestSupport.fileMode(license);
        // An end date six days ahead gives code 201, a text showing that date and 6. Four days
        // past the end gives code 202, showing the past date and 4.
        String near = warn(201);
        assertShows(near, "sdk.valid.nearexpired.title");
        assertTrue(near, near.contains(MessageFormat.format(bundle.getString("sdk.valid.nearexpired.description"), soon, "6")));

        String past = LocalDate.now().minusDays(4).toString();
        license.setEndDate(past);
        String expired = warn(202);
        assertShows(expired, "sdk.valid.expiredlessbufday.title");
        assertTrue(expired, expired.contains(MessageFormat.format(bundle.getString("sdk.valid.expiredlessbufday.description"), past, "4")));
    }
}
