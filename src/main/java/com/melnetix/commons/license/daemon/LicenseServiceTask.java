/*
 * Periodic task whose runner calls runPreValidate on the RemoteLicenseService set through
 * setService. Until a service is set, the runner does nothing.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.remote.RemoteLicenseService;

import java.util.logging.Logger;

/**
 * @description 许可证服务任务
 */
public class LicenseServiceTask extends PeriodicTask {

	private static Logger LOGGER = Logger.getLogger(LicenseServiceTask.class.getName());
	
	RemoteLicenseService service;
	
	public LicenseServiceTask() {
		this.stop();
		this.setTask(new LicenseServiceTaskRunner(this));
	}
	
	/**
	 * Returns this so the call can be chained, for example with start.
	 */
	public LicenseServiceTask setService(RemoteLicenseService service) {
		this.service = service;
		return this;
	}
}
