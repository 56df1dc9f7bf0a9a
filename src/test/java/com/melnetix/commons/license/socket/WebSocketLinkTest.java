/*
 * Tests the WebSocket link between the client and the licence server, using a small recording
 * server on a free loopback port. The first test configures remote mode against that server and
 * makes one request so the client id is in use. It then sends a heartbeat and a message callback
 * and reads each from the queue. The second test registers two change listeners and a validity
 * listener and initialises the provider. It then feeds one push message to MessageHandler twice.
 * destroy runs after each test because both tests configure shared singletons.
 */
package com.melnetix.commons.license.socket;

import com.melnetix.commons.license.LicenseChangeListener;
import com.melnetix.commons.license.LicenseProvider;
import com.melnetix.commons.license.LicenseProviderFacade;
import com.melnetix.commons.license.bean.LicenseChangeMessage;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.core.TestSupport;
import com.melnetix.commons.license.remote.RemoteLicenseClient;
import com.melnetix.commons.license.remote.RemoteLicenseService;
import com.melnetix.commons.license.utils.GsonUtils;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J12: the WebSocket link with the licence server.
 */
public class WebSocketLinkTest {

    @After
    public void release() {
        LicenseProviderFacade.destroy();
    }

    /** Records what the SDK sends. */
    private static class Server extends WebSocketServer {
        /**
         * Messages land in a blocking queue so the test thread can wait with poll and a timeout
         * instead of sleeping.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        /**
         * The latch opens in onStart, so the test sends nothing before the server is bound.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * This field is volatile because onOpen runs on the server's thread while the test thread
         * reads it. It holds the handshake's path and query.
         */
        volatile String resource;

        Server(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
        }

        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            resource = handshake.getResourceDescriptor();
        }

        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        public void onMessage(WebSocket conn, String message) {
            received.add(message);
        }

        public void onError(WebSocket conn, Exception ex) {
        }

        public void onStart() {
            started.countDown();
        }
    }

    @Test
    public void heartbeatAndCallbackReachTheServer() throws Exception {
        int port = TestSupport.freePort();
        Server server = new Server(port);
        server.start();
        // await returns false on timeout, so a server that never starts fails here instead of
        // hanging.
        assertTrue(server.started.await(10, TimeUnit.SECONDS));
        try {
            new RemoteLicenseService().configureRemote((LicenseRemoteConfig) LicenseProviderFacade.genConfig(null, "7.0",
                "127.0.0.1:" + port, "Standard", TestSupport.serverPublicKey()));
            RemoteLicenseClient client = RemoteLicenseClient.getInstance();
            client.setClientId("client-1");
            // the link is keyed by the client id that a first request encrypts
            client.startValidate();

            // sendHeartBeat returns true once sent. The server decodes the frame into Message and
            // checks its type and that its JSON content carries the licence id.
            assertTrue(client.sendHeartBeat());
            Message heartbeat = (Message) GsonUtils.fromJsonString(server.received.poll(10, TimeUnit.SECONDS), Message.class);
            assertEquals(MessageType.HEARTBEAT_REQ.getType(), heartbeat.getType());
            String licenseId = client.getRemoteConfig().getLicenseId();
            assertTrue((String) heartbeat.getContent(), ((String) heartbeat.getContent()).contains("\"licenseId\":\"" + licenseId + "\""));
            // The handshake path carries the client id, the product key and the licence id as
            // query parameters, with the licence id last.
            assertTrue(server.resource, server.resource.startsWith("/tongLic/ws/container/licenseserver?clientId="));
            assertTrue(server.resource, server.resource.endsWith("&productKey=MelneTix_7.0_Standard&licenseId=" + licenseId));

            // The callback goes out as a MESSAGE_PUSH_MSP message.
            assertTrue(client.sendMessageCallback("1700000000000"));
            Message callback = (Message) GsonUtils.fromJsonString(server.received.poll(10, TimeUnit.SECONDS), Message.class);
            assertEquals(MessageType.MESSAGE_PUSH_MSP.getType(), callback.getType());
        } finally {
            server.stop(1000);
        }
    }

    @Test
    public void aPushedLicenceChangeIsAppliedOnce() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // Two listeners keyed a and b write each step into one list, so the order of innerProcess
        // and exec across listeners shows there.
        for (final String key : new String[] {"a", "b"}) {
            LicenseProviderFacade.addLicenseChangeListener(new LicenseChangeListener() {
                public boolean innerProcess(LicenseChangeMessage msg) {
                    calls.add(key + " processes " + msg.getId());
                    return true;
                }

                public String getListenerKey() {
                    return key;
                }

                public void exec() {
                    calls.add(key + " runs");
                }
            });
        }
        TestSupport.RecordingHandler handler = new TestSupport.RecordingHandler();
        LicenseProviderFacade.setLicenseValidListener(handler);
        // no server on that port: the listeners' validation falls back to the held licence
        LicenseProvider.getInstance().config(LicenseProviderFacade.genConfig(null, TestSupport.PRODUCT_KEY,
            "127.0.0.1:" + TestSupport.freePort(), null, TestSupport.serverPublicKey()));
        LicenseProvider.getInstance().init();

        // The push is a JSON message of type MESSAGE_PUSH_OTHER. Its content is itself a JSON
        // string holding the change id and the licence.
        TongTechLicense license = TestSupport.license();
        Map<String, Object> change = new HashMap<String, Object>();
        change.put("id", "L-1");
        change.put("tongTechLicense", license);
        Map<String, Object> push = new HashMap<String, Object>();
        push.put("type", MessageType.MESSAGE_PUSH_OTHER.getType());
        push.put("content", GsonUtils.toJsonString(change));
        String message = GsonUtils.toJsonString(push);

        // Handling the push installs the licence and its id. It runs each listener's innerProcess
        // and then its exec, in registration order, and reports success with 200 to the validity
        // listener.
        MessageHandler.getInstance().handleMessage(message);
        assertEquals(license, LicenseProviderFacade.getLicenseInfo());
        assertEquals("L-1", LicenseProvider.getInstance().getLicenseId());
        assertEquals(Arrays.asList("a processes L-1", "a runs", "b processes L-1", "b runs"), calls);
        assertEquals(Arrays.asList("success:200"), handler.calls);

        // A second push of the same licence is not a change, so no listener runs again and the
        // list stays at four entries.
        MessageHandler.getInstance().handleMessage(message);
        assertEquals("the same licence again changes nothing", 4, calls.size());
    }
}
