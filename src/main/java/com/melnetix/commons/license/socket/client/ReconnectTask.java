/*
 * Runs one reconnect attempt on the manager's scheduler: if the client exists but is closed it
 * reconnects blocking, then calls scheduleReconnect again, which either queues the next attempt or
 * stops; otherwise it resets state and the attempt counter.
 */
package com.melnetix.commons.license.socket.client;

class ReconnectTask implements Runnable {

    final WebSocketConnectionManager manager;

    ReconnectTask(WebSocketConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        WebSocketConnectionManager.log.fine("do reconnect start ");
        if (manager.client != null && !manager.client.isOpen()) {
            WebSocketConnectionManager.getInstance().setState(ConnectionState.BUSY);
            try {
                manager.client.reconnectBlocking();
            } catch (InterruptedException e) {
                // An interrupted attempt still falls through to scheduleReconnect.
                WebSocketConnectionManager.log.warning(e.getMessage());
            }
            WebSocketConnectionManager.log.fine("do reconnect end ");
            // Chaining through scheduleReconnect repeats attempts until the client opens or the
            // configured limit is reached.
            manager.scheduleReconnect();
        } else {
            WebSocketConnectionManager.getInstance().setState(ConnectionState.NORMAL);
            manager.reconnectAttempts.set(0);
        }
    }
}
