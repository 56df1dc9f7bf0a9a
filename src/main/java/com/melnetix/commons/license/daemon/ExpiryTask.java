/*
 * Periodic task whose runner shows the warning for resultCode, every 15 minutes by default.
 * LicenseResultHandler sets the code and the period and starts it.
 */
package com.melnetix.commons.license.daemon;

import java.util.logging.Logger;

/**
 * @description 许可证到期任务
 */
public class ExpiryTask extends PeriodicTask {

	private final static Logger LOGGER = Logger.getLogger(ExpiryTask.class.getName());
	
	int resultCode;
	
	public ExpiryTask() {
		this.stop();
		this.setPeriod(15 * 60);
		this.setTask(new ExpiryTaskRunner(this));
	}

	protected void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

}
