/*
 * Sends messages over the shared connection, buffering them in a bounded queue so that those sent
 * while no connection is open go out with the next send that finds one open.
 */
package com.melnetix.commons.license.socket.client;

import com.melnetix.commons.license.socket.Message;
import com.melnetix.commons.license.socket.WebSocketConfig;
import com.melnetix.commons.license.utils.GsonUtils;
import org.java_websocket.framing.PongFrame;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Logger;

public enum MessageSender {
    INSTANCE;


    private static final Logger log = Logger.getLogger(MessageSender.class.getName());


    private LinkedBlockingDeque<Message> messageQueue = new LinkedBlockingDeque<Message>(WebSocketConfig.INSTANCE.getCacheMessage());


    public void send(String address, Message message) {
        // Points the shared manager at this address first; getConnection may block up to 3 seconds
        // while connecting, or return null inside the retry window.
        WebSocketClient client = WebSocketConnectionManager.getInstance().setAddress(address).getConnection();
        enqueue(message);

        // Drains queued messages oldest first for as long as the client stays open.
        while (client != null && client.isOpen() && !messageQueue.isEmpty()) {
            String msg = GsonUtils.toJsonString(messageQueue.poll());
            client.send(msg);
            log.fine("success sendHeartBeat :" + msg);
        }
    }

    public void sendPong(String address) {
        WebSocketClient client = WebSocketConnectionManager.getInstance().setAddress(address).getConnection();
        // A pong is not queued; it is dropped when no connection is open.
        if (client != null && client.isOpen()) {
            client.sendFrame(new PongFrame());
        }
    }


    private void enqueue(Message message) {
        // A full queue drops its oldest entries: with capacity 100, adding a 101st message
        // discards the first one.
        while (messageQueue.remainingCapacity() <= 0) {
            messageQueue.poll();
        }
        messageQueue.add(message);
    }

    public void disconnect() {
        WebSocketConnectionManager.getInstance().close();
    }


}
