/*
 * Periodic connection check wired to its runner, using the inherited 60-second initial delay and
 * 600-second period.
 */
package com.melnetix.commons.license.daemon;

import java.util.logging.Logger;

/**
 * @description 连接监控任务
 */
public class ConnectionMonitorTask extends PeriodicTask {

	final static Logger LOGGER = Logger.getLogger(ConnectionMonitorTask.class.getName());
	
	public ConnectionMonitorTask() {
		this.setTask(new ConnectionMonitorTaskRunner(this));
	}
}
