/*
 * Holds the process-wide websocket settings as one enum constant, read by MessageSender and
 * WebSocketConnectionManager.
 */
package com.melnetix.commons.license.socket;

public enum WebSocketConfig {
    INSTANCE;
    /**
     * Capacity of MessageSender's outgoing queue, read once when that enum is initialised.
     */
    private Integer cacheMessage = 100;

    /**
     * Minimum gap in ms between connection attempts made through getConnection.
     */
    private Long recreateTimeoutMills = 60000L;

    private long reconnectIntervalTimes = 10000;
    /**
     * Number of reconnect tasks scheduleReconnect queues before giving up and resetting its
     * counter.
     */
    private Integer reconnectTimes = 5;

    public long getReconnectIntervalTimes() {
        // Returns a random delay in [0, reconnectIntervalTimes): with the default 10000 the next
        // reconnect waits 0 to 9999 ms.
        return (long) (Math.random() * this.reconnectIntervalTimes);
    }

    public void setReconnectIntervalTimes(long reconnectIntervalTimes) {
        this.reconnectIntervalTimes = reconnectIntervalTimes;
    }

    public Integer getReconnectTimes() {
        return reconnectTimes;
    }

    public void setReconnectTimes(Integer reconnectTimes) {
        this.reconnectTimes = reconnectTimes;
    }

    public Integer getCacheMessage() {
        return cacheMessage;
    }

    public Long getRecreateTimeoutMills() {
        return recreateTimeoutMills;
    }

    public void setRecreateTimeoutMills(Long recreateTimeoutMills) {
        this.recreateTimeoutMills = recreateTimeoutMills;
    }


    @Override
    public String toString() {
        return "WebSocketConfig{" +
                "cacheMessage=" + cacheMessage +
                ", recreateTimeoutMills=" + recreateTimeoutMills +
                ", reconnectIntervalTimes=" + reconnectIntervalTimes +
                ", reconnectTimes=" + reconnectTimes +
                '}';
    }
}
