package com.melnetix.commons.license.socket;

/**
 * A frame of the WebSocket link with the license server: its type and its content.
 */
public class Message<T> {

    private String type;

    private T content;

    public String getType() {
        return type;
    }

    public T getContent() {
        return content;
    }

    /**
     * Not generic, so that the built message can be assigned to any Message type.
     */
    public static MessageBuilder builder() {
        return new MessageBuilder();
    }

    public static final class MessageBuilder {
        private String type;
        private Object content;

        public MessageBuilder type(String type) {
            this.type = type;
            return this;
        }

        public MessageBuilder content(Object content) {
            this.content = content;
            return this;
        }

        public Message build() {
            Message message = new Message();
            message.type = type;
            message.content = content;
            return message;
        }
    }
}
