package com.melnetix.commons.license.socket;

/**
 * Message types of the WebSocket link.
 */
public enum MessageType {
    /**
     * heartbeat sent to the license server
     */
    HEARTBEAT_REQ("HEARTBEAT_REQ"),
    /**
     * answer to a pushed message
     */
    MESSAGE_PUSH_MSP("MESSAGE_PUSH_MSP"),
    /**
     * license change pushed by the license server
     */
    MESSAGE_PUSH_OTHER("MESSAGE_PUSH_OTHER");

    private final String type;

    MessageType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns null for an unknown type.
     */
    public static MessageType getMessageType(String type) {
        for (MessageType value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }
}
