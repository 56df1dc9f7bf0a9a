package com.melnetix.commons.license.remote;

import com.melnetix.commons.license.LicenseProviderFacade;
import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.core.TestSupport.StandIn;
import com.melnetix.commons.license.daemon.DaemonRegistry;
import com.melnetix.commons.license.daemon.LicenseServiceTask;
import com.melnetix.commons.license.utils.RequestCounter;
import com.melnetix.commons.utils.RetryFunction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * J10 and J11: pre-validation and the server list, against the licence-server stand-in.
 */
public class RemoteLicenseClientTest {

    private static StandIn standIn;

    /**
     * This address is built once on a port that TestSupport reports free, so requests to it fail
     * to connect.
     */
    private static String dead;

    @BeforeClass
    public static void start() throws Exception {
        standIn = new StandIn();
        dead = "127.0.0.1:" + TestSupport.freePort();
    }

    @AfterClass
    public static void stop() {
        standIn.close();
    }

    private static RemoteLicenseService service(String licenseIps) {
        RemoteLicenseService service = new RemoteLicenseService();
        service.configureRemote((LicenseRemoteConfig) LicenseProviderFacade.genConfig(null, "7.0", licenseIps, "Standard", standIn.publicKey));
        return service;
    }

    @Test
    public void preValidateAgainstTheStandInGivesNoLicence() {
        assertNull(LicenseProviderFacade.preValidate(TestSupport.PRODUCT_KEY, standIn.address(), null, null, standIn.publicKey));
    }

    @Test
    public void theServiceTaskKeepsOnlyTheServersThatAnswer() throws Exception {
        LicenseServiceTask task = DaemonRegistry.getInstance().getServiceTask();
        // start and stop wrap a single run of the task body on the test thread, so exactly one
        // check pass happens. stop in finally keeps the daemon from running on into later tests.
        task.setService(service(dead + "," + standIn.address())).start();
        try {
            task.getTask().run();
        } finally {
            task.stop();
        }
        assertEquals(Collections.singletonList(standIn.address()), RemoteLicenseClient.getInstance().getServerIps());

        String alsoDead = "127.0.0.1:" + TestSupport.freePort();
        // When no server answers, runPreValidate keeps the configured list as it is rather than
        // emptying it.
        service(dead + "," + alsoDead).runPreValidate();
        assertEquals("no server answers: the list stays", Arrays.asList(dead, alsoDead), RemoteLicenseClient.getInstance().getServerIps());
    }

    @Test
    public void aRequestMovesToTheNextServer() {
        service(dead + "," + standIn.address());
        assertEquals(512, RemoteLicenseClient.getInstance().getToken().getCode());
        service(dead);
        assertEquals(400, RemoteLicenseClient.getInstance().getToken().getCode());
    }

    @Test
    public void missedRequestsAreCountedUntilAServerAnswers() {
        service(standIn.address());
        RemoteLicenseClient.getInstance().getToken();
        service(dead);
        // Four failed requests raise the counter to 4. The next answered request resets it to 0.
        for (int i = 0; i < 4; i++) {
            RemoteLicenseClient.getInstance().getToken();
        }
        assertEquals(4, RequestCounter.getCount());
        service(standIn.address());
        assertEquals(512, RemoteLicenseClient.getInstance().getToken().getCode());
        assertEquals(0, RequestCounter.getCount());
    }

    @Test
    public void requestUrls() {
        // The currentTime value in the attempt map picks the server. Attempt 2 picks the second
        // entry, and attempt 3 wraps back to the first. An entry without a scheme gets http.
        service("10.0.0.1:8080,https://10.0.0.2:8443");
        RemoteLicenseClient client = RemoteLicenseClient.getInstance();
        Map<String, Object> attempt = new HashMap<String, Object>();
        attempt.put("currentTime", 2);
        assertEquals("https://10.0.0.2:8443/tongLic/remote/license/startValidate", client.resolveRequestUrl(RemoteRequestType.START_VALIDATE, attempt));
        attempt.put("currentTime", 3);
        assertEquals("http://10.0.0.1:8080/tongLic/remote/license/checkHealth", client.resolveRequestUrl(RemoteRequestType.CHECK_HEALTH, attempt));
    }

    @Test
    public void retryRethrowsTheLastIoFailureAndOtherFailuresAtOnce() throws Exception {
        // A one-element array lets both anonymous functions increment one shared count.
        final int[] calls = {0};
        RetryFunction io = new RetryFunction() {
            public Object apply(Object params) throws Exception {
                calls[0]++;
                throw new IOException("attempt " + ((Map) params).get("currentTime"));
            }
        };
        try {
            // All three attempts throw IOException, and doRetry rethrows the last one. Its message
            // names attempt 3, so currentTime runs from 1 to 3.
            new RetryExecutor(3).doRetry(new HashMap(), io);
            fail();
        } catch (IOException expected) {
            assertEquals("attempt 3", expected.getMessage());
        }
        RetryFunction other = new RetryFunction() {
            public Object apply(Object params) {
                calls[0]++;
                throw new IllegalStateException("no retry");
            }
        };
        try {
            // A non-IO exception is rethrown after a single call, so the total is 3 + 1 = 4 calls.
            new RetryExecutor(3).doRetry(new HashMap(), other);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(4, calls[0]);
        }
    }
}
