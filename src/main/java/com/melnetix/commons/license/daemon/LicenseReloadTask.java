/*
 * Periodic task whose runner reloads the license, using the inherited 60-second initial delay and
 * 600-second period.
 */
package com.melnetix.commons.license.daemon;

import java.util.logging.Logger;

/**
 * @description 许可证重新加载任务
 */
public class LicenseReloadTask extends PeriodicTask {

	private final static Logger LOGGER = Logger.getLogger(LicenseReloadTask.class.getName());
	
	public LicenseReloadTask() {
		this.stop();
		this.setTask(new LicenseReloadTaskRunner(this));
	}
}
