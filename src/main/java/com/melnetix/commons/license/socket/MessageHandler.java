/*
 * Dispatches incoming license websocket traffic: each text message is parsed from JSON into a
 * Message, its type code is resolved to a MessageType, and the TopicHandler registered for that
 * type handles it. The shared instance serves all socket callbacks, and handlers must be
 * registered before messages of their type arrive. On close it hands off to
 * WebSocketConnectionManager to schedule a reconnect unless a connect is already in progress.
 */
package com.melnetix.commons.license.socket;

import com.melnetix.commons.license.socket.client.ConnectionState;
import com.melnetix.commons.license.socket.client.WebSocketConnectionManager;
import com.melnetix.commons.license.utils.GsonUtils;
import org.java_websocket.handshake.ServerHandshake;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLParameters;

public class MessageHandler {


    /**
     * Keyed by type.getType(), not by the MessageType itself, so registration and lookup both go
     * through getType().
     */
    private HashMap topicStrategyRouter = new HashMap();
    private static final Logger log = Logger.getLogger(MessageHandler.class.getName());
    private static volatile MessageHandler instance = null;


    public static MessageHandler getInstance() {
        if (instance == null) {
            synchronized (MessageHandler.class) {
                if (instance == null) {
                    instance = new MessageHandler();
                }
            }
        }

        return instance;
    }


    public void handleMessage(String message) {
        Message msg = (Message) GsonUtils.fromJsonString(message, Message.class);
        // The looked-up handler is used directly, so every type the server can send needs a
        // registered handler.
        MessageType type = MessageType.getMessageType(msg.getType());
        ((TopicHandler) this.topicStrategyRouter.get(type.getType())).doOnMessage(msg);
    }

    public void handleOnOpen(ServerHandshake handshakedata) {
        log.fine("license websocket  open");
    }


    public void handleOnClose(int code, String reason, boolean remote) {
        log.warning("license websocket connection onclose...");

        ConnectionState connectionState = WebSocketConnectionManager.getInstance().getState();
        // BUSY is set while a connect or reconnect attempt runs; returning here avoids starting a
        // second reconnect chain.
        if (connectionState.equals(ConnectionState.BUSY)) {
            log.fine(" onclose but client is busy ");
            return;
        }

        // Stamping the attempt time makes getConnection return null for the next
        // recreateTimeoutMills (60000 ms by default), so a sender won't open its own client while
        // the scheduled reconnect is pending.
        WebSocketConnectionManager.getInstance().updateLastAttempt();
        WebSocketConnectionManager.getInstance().scheduleReconnect();
    }


    public void handleOnError(Exception ex) {


        log.log(Level.INFO, "do license websocket retry connect, case by: ", ex.getMessage());
    }


    public void handleOnSetSSLParameters(SSLParameters sslParameters) {
    }

    public HashMap getTopicStrategyRouter() {
        // HashMap.clone is shallow: callers get their own map but the same TopicHandler objects.
        return (HashMap) this.topicStrategyRouter.clone();
    }


    public void registerTopicStrategy(MessageType type, TopicHandler topicHandler) {
        // Registering the same type again replaces the earlier handler.
        this.topicStrategyRouter.put(type.getType(), topicHandler);
    }
}
