package com.melnetix.commons.license.socket.client;

import java.util.concurrent.ThreadFactory;

/**
 * Daemon threads for the reconnect scheduler, so it never keeps the JVM from exiting.
 */
final class SchedulerThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "TongTech-License-Scheduler");
        thread.setDaemon(true);
        return thread;
    }
}
