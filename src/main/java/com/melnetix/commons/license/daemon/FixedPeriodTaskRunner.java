/*
 * Runnable that validates the license through the provider's service only when the current local
 * time is between 06:00 and 06:04.
 */
package com.melnetix.commons.license.daemon;

import com.melnetix.commons.license.LicenseProvider;

import java.util.Date;

/**
 * @description 固定周期联机校验任务执行
 */
class FixedPeriodTaskRunner implements Runnable {
	
	final FixedPeriodTask owner;
	
	FixedPeriodTaskRunner(FixedPeriodTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (this.owner.isRunning()) {
			// Formatting only to the minute turns the five-minute window into five exact strings.
			// With the owner's 300-second period, one run normally falls inside that window each
			// day.
			String currentTime = this.owner.timeFormat.format(new Date());
			// 固定周期为6点到6点5分
			if("06:00".equals(currentTime) || "06:01".equals(currentTime) || "06:02".equals(currentTime) 
					|| "06:03".equals(currentTime) || "06:04".equals(currentTime)) {
				String action = "Do Fixed Period Validate License";
				FixedPeriodTask.LOGGER.info("----------------------------" + action + "-----------------------------");
				
				LicenseProvider.getInstance().getLicenseService().validate(true);
			}
		}
	}

}
