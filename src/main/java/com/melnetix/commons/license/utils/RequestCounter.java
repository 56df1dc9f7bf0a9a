/*
 * Keeps one process-wide count in a static AtomicInteger, so increment, read and reset are each
 * atomic across threads.
 */
package com.melnetix.commons.license.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestCounter {
	private static AtomicInteger counter = new AtomicInteger(0);
	public static int getCount(){
		return counter.get();
	}
	public static void increment(){
		counter.incrementAndGet();
	}
	public static void reset(){
		counter.set(0);
	}
}
