/*
 * Thread factory used when the shared scheduler is recreated after a shutdown; it makes named
 * daemon threads.
 */
package com.melnetix.commons.license.daemon;

import java.util.concurrent.ThreadFactory;

/**
 * @description 线程工具类
 */
final class LicenseThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "TongTech-License-Executor");
		thread.setDaemon(true);
		return thread;
	}

}
