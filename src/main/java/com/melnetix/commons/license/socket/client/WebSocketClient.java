/*
 * Subclasses the Java-WebSocket client and forwards its open, message, close, error and
 * SSL-parameter events unchanged to the MessageHandler singleton. It keeps no state of its own
 * beyond what the base class holds, so every client instance reports to the same handler.
 */
package com.melnetix.commons.license.socket.client;

import com.melnetix.commons.license.socket.MessageHandler;

import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

import javax.net.ssl.SSLParameters;

/**
 * WebSocket client of the license server link; every event is handed to MessageHandler.
 */
public class WebSocketClient extends org.java_websocket.client.WebSocketClient {

    public WebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        MessageHandler.getInstance().handleOnOpen(handshakedata);
    }

    @Override
    public void onMessage(String message) {
        MessageHandler.getInstance().handleMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        MessageHandler.getInstance().handleOnClose(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        MessageHandler.getInstance().handleOnError(ex);
    }

    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        MessageHandler.getInstance().handleOnSetSSLParameters(sslParameters);
    }
}
