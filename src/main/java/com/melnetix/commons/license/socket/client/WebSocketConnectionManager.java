/*
 * Owns the single license websocket client: it turns an address into a URI with an explicit port,
 * opens the client on demand with optional TLS, throttles new connects by time since the last
 * attempt, and retries lost connections on a one-thread scheduler. MessageSender calls setAddress
 * then getConnection, MessageHandler calls updateLastAttempt and scheduleReconnect on close, and
 * ReconnectTask drives the retry loop. The state field gates both getConnection and the close
 * handler.
 */
package com.melnetix.commons.license.socket.client;

import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.remote.RemoteLicenseClient;
import com.melnetix.commons.license.socket.WebSocketConfig;
import com.melnetix.commons.license.utils.SslStoreUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class WebSocketConnectionManager {

    final static Logger log = Logger.getLogger(WebSocketConnectionManager.class.getName());

    private static WebSocketConnectionManager instance;
    private URI uri;


    /**
     * Zero lets the first getConnection connect at once, since the time elapsed since 0 far
     * exceeds the recreate timeout.
     */
    private long lastAttemptTime = 0;
    private ConnectionState state = ConnectionState.NORMAL;
    /**
     * Package-visible so ReconnectTask can check and reconnect it; after a failed connect it still
     * holds the previous client.
     */
    WebSocketClient client;
    /**
     * One thread, so reconnect tasks run one at a time; being static it is not recreated after
     * close.
     */
    private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new SchedulerThreadFactory());
    /**
     * Counts reconnect tasks queued in the current chain; reset to 0 once the client is open or
     * the limit is hit.
     */
    AtomicInteger reconnectAttempts = new AtomicInteger(0);


    public static WebSocketConnectionManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketConnectionManager.class) {
                if (instance == null) {
                    return instance = new WebSocketConnectionManager();
                }
            }
        }
        return instance;
    }

    public WebSocketConnectionManager setAddress(String address) {
        try {
            // A malformed address is logged and leaves the previous uri in place.
            this.uri = normalizeUri(address);
        } catch (Exception ex) {
            log.log(Level.WARNING, ex.getMessage(), ex);
        }
        return this;
    }

    public void scheduleReconnect() {
        try {
            if (client != null && !client.isOpen()) {
                getInstance().setState(ConnectionState.BUSY);
                // getAndIncrement compares the old value, so with reconnectTimes 5 the values 0 to
                // 4 each queue a task and the sixth call gives up, logging 6 - 1 = 5 attempts.
                if (reconnectAttempts.getAndIncrement() < WebSocketConfig.INSTANCE.getReconnectTimes()) {
                    log.fine("Connection lost, trying to reconnect..." + "[" + (reconnectAttempts.get() - 1) + "] ");
                    scheduler.schedule(new ReconnectTask(this), WebSocketConfig.INSTANCE.getReconnectIntervalTimes(), TimeUnit.MILLISECONDS);
                } else {
                    log.warning("Failed to reconnect after " + (reconnectAttempts.get() - 1) + " attempts.");
                    getInstance().setState(ConnectionState.NORMAL);
                    reconnectAttempts.set(0);
                }
            } else {
                getInstance().setState(ConnectionState.NORMAL);
                reconnectAttempts.set(0);
            }

        } finally {
            // Runs on every exit, so the state is NORMAL when this returns whichever branch ran,
            // including after BUSY was set above.
            getInstance().setState(ConnectionState.NORMAL);
        }
    }

    public WebSocketClient connect() {
        WebSocketClient newClient = null;
        try {
            log.fine("over [" + WebSocketConfig.INSTANCE.getRecreateTimeoutMills() + "] create channel with address: [" + uri + "]   start");
            state = ConnectionState.BUSY;
            if (this.client != null && this.client.isOpen()) {
                // Closing an open client first keeps the manager at one connection.
                this.client.close();
                client = null;
            }

            try {
                newClient = new WebSocketClient(uri);
                if (isSslConfigured() || uri.getScheme().equals("wss")) {
                    configureSsl(newClient);
                }
                // Waits at most 3 seconds; a client not open by then is discarded and null is
                // returned.
                newClient.connectBlocking(3, TimeUnit.SECONDS);
                newClient.setConnectionLostTimeout(12000);
                if (newClient.isOpen()) {
                    log.fine("over [" + WebSocketConfig.INSTANCE.getRecreateTimeoutMills() + "] create channel with address: [" + uri + "]     success");
                    this.client = newClient;
                    return this.client;
                }
            } catch (InterruptedException e) {
                log.warning("create channel with " + uri.getHost() + "fail");
            }
            return null;
        } catch (Exception ex) {
            log.log(Level.WARNING, ex.getMessage(), ex);
        } finally {
            // On success or failure the attempt time is stamped, so getConnection won't try again
            // for recreateTimeoutMills.
            state = ConnectionState.NORMAL;
            lastAttemptTime = System.currentTimeMillis();
            if (client == null || client.isClosed()) {
                log.fine("over [" + WebSocketConfig.INSTANCE.getRecreateTimeoutMills() + "] create channel with address: [" + uri + "]     fail");
            }
        }

        return null;
    }


    public WebSocketClient getConnection() {
        if (client != null && client.isOpen()) {
            return client;
        } else {
            // Example: with the 60000 ms default, a call 20 s after the last attempt returns null
            // rather than connecting.
            if (System.currentTimeMillis() - lastAttemptTime < WebSocketConfig.INSTANCE.getRecreateTimeoutMills()) {
                return null;
            }
            if (state.equals(ConnectionState.NORMAL)) {
                return this.connect();
            } else {
                return null;
            }
        }
    }


    private URI normalizeUri(String uri) throws URISyntaxException {
        URI parse = new URI(uri);

        // The ws default only chooses the port; the rebuilt URI keeps the parsed scheme.
        String scheme = parse.getScheme() == null ? "ws" : parse.getScheme();

        int port;
        if (parse.getPort() == -1) {
            if ("ws".equalsIgnoreCase(scheme)) {
                port = 80;
            } else if ("wss".equalsIgnoreCase(scheme)) {
                port = 443;
            } else {
                port = -1;
            }
        } else {
            port = parse.getPort();
        }

        return new URI(parse.getScheme(), parse.getUserInfo(), parse.getHost(), port, parse.getPath(), parse.getQuery(), parse.getFragment());
    }


    public void close() {
        try {
            if (client != null) {
                client.close();
            }
            // A shut-down executor rejects new tasks, so reconnects can't be scheduled after this.
            scheduler.shutdown();
        } finally {
            // Resetting the attempt time lets the next getConnection connect immediately.
            lastAttemptTime = 0;
            state = ConnectionState.NORMAL;
        }
    }

    public void setState(ConnectionState state) {
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }


    private static void configureSsl(WebSocketClient client) {
        LicenseRemoteConfig config = RemoteLicenseClient.getInstance().getRemoteConfig();
        // A store that fails to load is logged and stays an empty array, and the TLS context is
        // still built from whatever loaded.
        TrustManager[] trustManagers = new TrustManager[0];
        KeyManager[] keyManagers = new KeyManager[0];
        try {
            keyManagers = SslStoreUtils.createKeyManagers(config.getSsl());
        } catch (KeyStoreException e) {
            log.severe("License Client key store load error" + e);
        } catch (NoSuchAlgorithmException e) {
            log.severe("License Client key store load error" + e);
        } catch (CertificateException e) {
            log.severe("License Client key store load error" + e);
        } catch (UnrecoverableKeyException e) {
            log.severe("License Client key store load error" + e);
        } catch (IOException e) {
            log.severe("License Client key store file read error" + e);
        }
        try {
            trustManagers = SslStoreUtils.createTrustManagers(config.getSsl());
        } catch (KeyStoreException e) {
            log.severe("License Client trust store load error" + e);
        } catch (NoSuchAlgorithmException e) {
            log.severe("License Client trust store load error" + e);
        } catch (CertificateException e) {
            log.severe("License Client trust store load error" + e);
        } catch (IOException e) {
            log.severe("License Client trust store file read error" + e);
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            javax.net.ssl.SSLSocketFactory factory = sslContext.getSocketFactory();
            client.setSocketFactory(factory);
        } catch (Exception e) {
            log.severe("License Client trust store file read error" + e);
        }
    }

    private static boolean isSslConfigured() {
        return RemoteLicenseClient.getInstance().getRemoteConfig().getSsl() != null;
    }

    public void updateLastAttempt() {
        // Restarts the recreate window that getConnection checks.
        lastAttemptTime = System.currentTimeMillis();
    }
}
