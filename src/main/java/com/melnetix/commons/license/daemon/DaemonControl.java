/*
 * Static entry points that forward to the DaemonRegistry singleton, either to start its tasks or
 * to register a listener with its dynamic loading task.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.DynamicLoadingListener;

/**
 * @description 守护程序控制
 */
public class DaemonControl {

	public static void startAll() {
		DaemonRegistry.getInstance().startAll();
	}
	
	public static void addListener(DynamicLoadingListener listener) {
		DaemonRegistry.getInstance().getDynamicTask().addListener(listener);
	}
	
}
