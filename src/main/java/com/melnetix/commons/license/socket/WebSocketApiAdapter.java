/*
 * Builds the license server websocket URL for a host and forwards outgoing messages and pongs to
 * MessageSender, which opens or reuses the shared connection for that URL. Client id and remote
 * config are static and are replaced on each getInstance call, while the adapter itself is created
 * only once; its constructor sets the reconnect limit in WebSocketConfig to 5 and checks the
 * configured license IPs.
 */
package com.melnetix.commons.license.socket;

import com.melnetix.commons.license.bean.cfg.LicenseRemoteConfig;
import com.melnetix.commons.license.socket.client.MessageSender;
import com.melnetix.commons.license.utils.cipher.MultiJDKBase64Util;
import com.melnetix.commons.license.utils.LicenseConfigKeys;

import java.nio.charset.Charset;
import java.util.logging.Logger;

public class WebSocketApiAdapter {
    private Logger logger = Logger.getLogger(WebSocketApiAdapter.class.getName());
    private static WebSocketApiAdapter webSocketApiAdapter;
    private WebSocketConfig webSocketConfig;
    private static String clientId;
    private static LicenseRemoteConfig cfg;


    public static WebSocketApiAdapter getInstance(LicenseRemoteConfig cfgI, String clientIdI) {
        if (clientIdI == null) {
            throw new RuntimeException("license service sdk  getInstance fail,required clientId params lost.");
        }

        // The id is Base64-encoded from its UTF-8 bytes and overwrites any previous id even when
        // the instance already exists, so later URLs use the newest id.
        clientId = MultiJDKBase64Util.encode(clientIdI.getBytes(Charset.forName("UTF-8")));
        cfg = cfgI;

        if (webSocketApiAdapter == null) {
            webSocketApiAdapter = new WebSocketApiAdapter();
        }

        return webSocketApiAdapter;
    }

    public WebSocketApiAdapter() {
        this.config();
        this.checkConfig();
    }

    private void config() {
        this.webSocketConfig = WebSocketConfig.INSTANCE;
        webSocketConfig.setReconnectTimes(5);
    }

    private void checkConfig() {

        // Reads the static cfg, which getInstance assigns before constructing; these asserts only
        // run when the JVM has assertions enabled.
        assert cfg.getLicenseIps() != null;
        assert cfg.getLicenseIps().trim().length() > 0;
    }

    @Deprecated
    public String getTopWebSocketAddress() {
        String licensePath = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.licensePathKey);
        StringBuilder adrs = new StringBuilder();
        adrs.append(getwsHost(cfg.getTopDynamicHost())).append(licensePath)
                .append("/ws/container/licenseserver")
                .append("?clientId=").append(clientId)
                .append("&productKey=").append(cfg.generatorProductKey())
                .append("&licenseId=").append(cfg.getLicenseId());
        return adrs.toString();
    }

    public String getWebSocketAddress(String host) {
        String licensePath = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.licensePathKey);
        StringBuilder adrs = new StringBuilder();
        adrs.append(getwsHost(host)).append(licensePath)
                .append("/ws/container/licenseserver")
                .append("?clientId=").append(clientId)
                .append("&productKey=").append(cfg.generatorProductKey())
                .append("&licenseId=").append(cfg.getLicenseId());
        return adrs.toString();
    }

    @Deprecated
    public boolean sendMsg(Message message) {

        MessageSender.INSTANCE.send(getTopWebSocketAddress(), message);

        return true;

    }

    public boolean sendMsg(String host, Message message) {

        // Returns true once the message is handed over, whether or not it went out now; it stays
        // queued if no connection is open.
        MessageSender.INSTANCE.send(getWebSocketAddress(host), message);

        return true;

    }

    @Deprecated
    public void pong() {
        MessageSender.INSTANCE.sendPong(getTopWebSocketAddress());
    }


    public static String getwsHost(String host) {
        if (!(host.toUpperCase().contains("HTTP") || host.toUpperCase().contains("HTTPS"))) {
            host = "http://" + host;
        }
        return host.replace("http", "ws").replace("https", "wss");
    }

    public static void disconnection() {
        // Also shuts down the manager's reconnect scheduler.
        MessageSender.INSTANCE.disconnect();
    }
}
