package com.melnetix.commons.license.socket.client;

/**
 * BUSY while a connection or reconnection is under way.
 */
public enum ConnectionState {
    NORMAL,
    BUSY
}
