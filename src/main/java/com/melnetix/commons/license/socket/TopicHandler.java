package com.melnetix.commons.license.socket;

import com.melnetix.commons.license.core.RemoteLicenseCallback;

/**
 * Handles the messages of one type, registered with MessageHandler.
 */
public abstract class TopicHandler {

    protected final RemoteLicenseCallback callback;

    public TopicHandler(RemoteLicenseCallback callback) {
        this.callback = callback;
    }

    public abstract void doOnMessage(Message message);
}
