/*
 * Thread factory for the shared scheduler; it creates daemon threads, so scheduled tasks never
 * keep the JVM alive on their own.
 */
package com.melnetix.commons.license.daemon;

import java.util.concurrent.ThreadFactory;

/**
 * @description 线程工具类
 */
final class ExecutorThreadFactory implements ThreadFactory {

	@Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "TongTech-License-Executor");
        thread.setDaemon(true);
        return thread;
    }
}
