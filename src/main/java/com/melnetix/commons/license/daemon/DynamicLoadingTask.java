/*
 * Periodic task that validates the license once its runner has reloaded it, and then runs every
 * registered listener. Listeners are kept in a map keyed by their listener key, so registering a
 * second listener with the same key replaces the first.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.DynamicLoadingListener;
import com.melnetix.commons.license.LicenseProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * @description 动态加载任务
 */
public class DynamicLoadingTask extends PeriodicTask {

	private final static Logger LOGGER = Logger.getLogger(DynamicLoadingTask.class.getName());
	
	private Map listeners = new HashMap();
	
	public DynamicLoadingTask() {
		// 默认动态加载一分钟后执行
		this.stop();
		this.setTask(new DynamicLoadingTaskRunner(this));
	}
	
	public void addListener(DynamicLoadingListener listener) {
		this.listeners.put(listener.getListenerKey(), listener);
	}
	
	public void doDynamicLoading() {
		String action = "Do Dynamic Loading License Info";
		LOGGER.fine("----------------------------" + action + "-----------------------------");
		
		// Listeners run only when validation succeeds; otherwise a warning is logged and none of
		// them run.
		if (LicenseProvider.getInstance().getLicenseService().validate(true)) {
			if(!listeners.isEmpty()) {
				String descStr = "";
				// The whole loop sits inside one try, so an exception from one listener skips the
				// listeners after it. descStr holds the key of the listener that failed.
				try {
					for (Object object : listeners.values()) {
						DynamicLoadingListener listener = (DynamicLoadingListener) object;
						descStr = listener.getListenerKey();
						listener.exec();
					}
				} catch (Exception e) {
					LOGGER.warning("Dynamic loading license listener exec [" + descStr + "] failed by" + e.getMessage());
				}
			}
		} else {
			LOGGER.warning("The license.dat is illegal. Please replace it with " +
					"a legal file");
		}
	}

}
